/*
 * Card block payload read from JSON: the tap action, the theme and the list of child elements, in
 * addition to the fields MultipleActionBlockData reads.
 */
package com.prirero.android.cardblock.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.models.block.MultipleActionBlockData;

import java.util.List;

public class CardBlockData extends MultipleActionBlockData {

    private static final long serialVersionUID = 4477873965673752249L;

    @JsonProperty("action")
    private CardBlockAction cardBlockAction;

    @JsonProperty("theme")
    private CardBlockTheme cardBlockTheme;

    @JsonProperty("elements")
    private List<CardElementImpl> elements;

    public CardBlockAction getCardBlockAction() {
        return cardBlockAction;
    }

    /**
     * Rebuilds the theme as a JSON tree; a missing "theme" key leaves cardBlockTheme null, and
     * this call then throws NullPointerException.
     */
    @Override
    public JsonNode getBlockTheme() {
        return cardBlockTheme.getJsonNode();
    }

    public CardBlockTheme getCardBlockTheme() {
        return cardBlockTheme;
    }

    public List<CardElementImpl> getElements() {
        return elements;
    }
}
