package com.prirero.android.cardblock.elements;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Settings every card element may carry: its margin. Null when the JSON has no "margin"; each
 * presenter then applies its own default margin.
 */
public class CardElementConfig {

    private static final String MARGIN_CONFIG_KEY = "margin";

    /**
     * Private and without a setter: Jackson fills the field directly through the annotation.
     */
    @JsonProperty(MARGIN_CONFIG_KEY)
    private CardElementMargin cardElementMargin;

    public CardElementMargin getCardElementMargin() {
        return cardElementMargin;
    }
}
