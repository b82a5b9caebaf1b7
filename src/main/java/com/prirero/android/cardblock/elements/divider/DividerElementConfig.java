package com.prirero.android.cardblock.elements.divider;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.CardElementConfig;

/**
 * Divider settings; both may be null, and the presenter falls back to grey and 1 dp.
 */
public class DividerElementConfig extends CardElementConfig {

    private static final String DIVIDER_COLOR_KEY = "color";
    private static final String DIVIDER_THICKNESS_KEY = "thickness";

    /**
     * Kept as the raw JSON string; turning it into a colour is left to the presenter.
     */
    @JsonProperty(DIVIDER_COLOR_KEY)
    private String color;

    /**
     * In dp.
     */
    @JsonProperty(DIVIDER_THICKNESS_KEY)
    private Integer thickness;

    public String getColor() {
        return color;
    }

    /**
     * Boxed, so a missing thickness is null and the 1 dp default can apply.
     */
    public Integer getThickness() {
        return thickness;
    }
}
