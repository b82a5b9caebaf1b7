/*
 * Jackson-bound detail settings read from the label, label_size, label_color, label_style and
 * action keys, exposed through the CarouselDetail accessors.
 */
package com.prirero.android.cardblock.elements.carousel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;

public class CarouselElementDetailImpl implements CarouselElementContract.CarouselDetail {

    @JsonProperty("label")
    private String label;

    /**
     * Primitive int, so a missing label_size reads as 0, which the presenter replaces with its
     * default.
     */
    @JsonProperty("label_size")
    private int size;

    @JsonProperty("label_color")
    private String color;

    @JsonProperty("label_style")
    private String style;

    @JsonProperty("action")
    private CarouselElementDetailActionImpl carouselDetailAction;

    @Override
    public CarouselElementContract.CarouselDetailAction getDetailAction() {
        return carouselDetailAction;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getLabelColor() {
        return color;
    }

    @Override
    public int getLabelSize() {
        return size;
    }

    @Override
    public TextElementStyleType getLabelStyle() {
        // The stored string is converted on every call rather than once at parse time.
        return TextElementStyleType.fromString(style);
    }

    /**
     * A missing or empty label marks the whole detail as unset, even when action or styling keys
     * are present.
     */
    @Override
    public boolean isSet() {
        return label != null && !label.isEmpty();
    }
}
