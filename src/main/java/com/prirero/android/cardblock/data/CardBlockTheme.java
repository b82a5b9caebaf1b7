/*
 * Card styling read from JSON: a background color string and a card flag.
 */
package com.prirero.android.cardblock.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class CardBlockTheme {

    @JsonProperty("background_color")
    private String backgroundColor;

    @JsonProperty("card")
    private boolean isCard;

    public CardBlockTheme() {}

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isCard() {
        return isCard;
    }

    /**
     * Writes both fields back under their JSON keys; a null color is stored as a JSON null.
     */
    public JsonNode getJsonNode() {
        ObjectNode object = JsonNodeFactory.instance.objectNode();
        object.put("background_color", backgroundColor);
        object.put("card", isCard);
        return object;
    }
}
