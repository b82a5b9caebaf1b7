/*
 * Holds the JSON-bound settings of a text card element: the text and optional size, color, style,
 * alignment and line limit. Jackson fills the fields by key, each is read through a getter, and
 * any key missing from the input leaves its field null.
 */
package com.prirero.android.cardblock.elements.text;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.CardElementConfig;

public class TextElementConfig extends CardElementConfig {

    /**
     * These are the JSON key names the fields are bound to. Changing one changes which input key
     * fills that field.
     */
    private static final String TEXT_KEY = "text";
    private static final String TEXT_SIZE = "size";
    private static final String TEXT_COLOR = "color";
    private static final String TEXT_STYLE = "style";
    private static final String TEXT_ALIGNMENT = "alignment";
    private static final String TEXT_MAX_LINES = "max_lines";

    @JsonProperty(TEXT_KEY)
    private String text;
    @JsonProperty(TEXT_SIZE)
    private Integer size;
    @JsonProperty(TEXT_COLOR)
    private String color;
    @JsonProperty(TEXT_STYLE)
    private String style;
    @JsonProperty(TEXT_ALIGNMENT)
    private String alignment;
    /**
     * A missing max_lines stays null, and the presenter then applies no line limit.
     */
    @JsonProperty(TEXT_MAX_LINES)
    private Integer maxNumOfLines;

    public String getAlignment() {
        return alignment;
    }

    public String getColor() {
        return color;
    }

    public Integer getMaxNumOfLines() {
        return maxNumOfLines;
    }

    public Integer getSize() {
        return size;
    }

    public String getStyle() {
        return style;
    }

    public String getText() {
        return text;
    }
}
