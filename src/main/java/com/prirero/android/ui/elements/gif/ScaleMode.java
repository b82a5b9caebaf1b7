/*
 * Maps scale-mode strings to ImageView scale types. fromString compares exactly and
 * case-sensitively, in declaration order. So "fill" gives FIT_XY, while "Fill", null or any
 * unknown string falls back to UNDEFINED, which scales with FIT_CENTER just as ASPECT_FIT does.
 */
package com.prirero.android.ui.elements.gif;

import android.widget.ImageView;

public enum ScaleMode {
    FILL("fill", ImageView.ScaleType.FIT_XY),
    ASPECT_FIT("aspect_fit", ImageView.ScaleType.FIT_CENTER),
    ASPECT_FILL("aspect_fill", ImageView.ScaleType.CENTER_CROP),
    CENTER("center", ImageView.ScaleType.CENTER_INSIDE),
    UNDEFINED("", ImageView.ScaleType.FIT_CENTER)
    ;

    final String value;
    final ImageView.ScaleType imageViewScaleType;

    ScaleMode(String value, ImageView.ScaleType imageViewScaleType) {
        this.value = value;
        this.imageViewScaleType = imageViewScaleType;
    }

    public static ScaleMode fromString(String s) {
        for (ScaleMode type : ScaleMode.values()) {
            if (type.value().equals(s)) {
                return type;
            }
        }

        return UNDEFINED;
    }

    public ImageView.ScaleType getImageViewScaleType() {
        return imageViewScaleType;
    }

    public String value() {
        return value;
    }
}
