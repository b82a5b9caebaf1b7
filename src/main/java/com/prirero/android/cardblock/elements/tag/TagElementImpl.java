/*
 * Represents one tag as read from JSON: a label, an optional action, a selected flag, a background
 * color and a text_color object whose default and selected entries give the text colors. After
 * parsing, only the selected flag changes, through selected(), which the view uses to move the
 * selection from one tag to another.
 */
package com.prirero.android.cardblock.elements.tag;

import androidx.annotation.VisibleForTesting;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.cardblock.elements.actions.ActionElementImpl;

/**
 * This class contains all necessary information regarding TagElement.
 */

public class TagElementImpl implements TagElementContract.TagElement {
    /**
     * Fallback text colors, used when text_color is absent or lacks the matching entry.
     */
    public static final String TAG_TEXT_COLOR_DEFAULT = "#000000";
    public static final String TAG_TEXT_COLOR_SELECTED_DEFAULT = "#ffffff";

    @JsonProperty("label")
    private String tagLabel;

    @JsonProperty("action")
    private ActionElementImpl action;

    @JsonProperty("selected")
    private boolean selected;

    @JsonProperty("color")
    private String color;

    @JsonProperty("text_color")
    private JsonNode textColor;

    @Override
    public String getLabel() {
        return tagLabel;
    }

    @Override
    public ActionElementImpl getAction() {
        return action;
    }

    @Override
    public String getBackgroundColor() {
        return color;
    }

    @Override
    public String getTextDefaultColor() {
        // path never returns null, so a missing key gives a missing node and asText falls back to
        // the default. For text_color {"selected":"#ff0000"} this returns #000000, and the
        // selected getter returns #ff0000.
        return textColor == null ? TAG_TEXT_COLOR_DEFAULT : textColor.path("default").asText(TAG_TEXT_COLOR_DEFAULT);
    }

    @Override
    public String getTextSelectedColor() {
        return textColor == null ? TAG_TEXT_COLOR_SELECTED_DEFAULT : textColor.path("selected").asText(TAG_TEXT_COLOR_SELECTED_DEFAULT);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void selected(boolean selected) {
        this.selected = selected;
    }

    @VisibleForTesting
    public void setTextColor(JsonNode textColor) {
        this.textColor = textColor;
    }
}
