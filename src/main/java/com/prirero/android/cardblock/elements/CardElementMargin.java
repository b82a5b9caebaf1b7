package com.prirero.android.cardblock.elements;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Margins of a card element in dp, one per side. A side missing from the JSON stays null so the
 * presenter can fill in its default for that side only.
 */
public class CardElementMargin {

    /**
     * Boxed Integer, not int, so a missing side stays null instead of becoming 0.
     */
    @JsonProperty("left")
    private Integer leftMargin;

    @JsonProperty("top")
    private Integer topMargin;

    @JsonProperty("right")
    private Integer rightMargin;

    @JsonProperty("bottom")
    private Integer bottomMargin;

    /**
     * Getters return null for an unset side. Unboxing one without a check throws.
     */
    public Integer getBottomMargin() {
        return bottomMargin;
    }

    public Integer getLeftMargin() {
        return leftMargin;
    }

    public Integer getRightMargin() {
        return rightMargin;
    }

    public Integer getTopMargin() {
        return topMargin;
    }

    /**
     * Setters let the presenter fill in its default for a single missing side.
     */
    public void setBottomMargin(Integer bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public void setLeftMargin(Integer leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setRightMargin(Integer rightMargin) {
        this.rightMargin = rightMargin;
    }

    public void setTopMargin(Integer topMargin) {
        this.topMargin = topMargin;
    }
}
