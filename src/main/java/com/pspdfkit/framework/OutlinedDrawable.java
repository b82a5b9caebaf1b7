/*
 * A GradientDrawable with a fixed fill colour, size and border. Its stroke width is the border
 * paint's width truncated to whole pixels, so 1.5 becomes 1.
 */
package com.pspdfkit.framework;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public final class OutlinedDrawable extends GradientDrawable {

    public OutlinedDrawable(@ColorInt int fillColor, @IntRange(from = 0) int width,
                            @IntRange(from = 0) int height, @NonNull Paint borderPaint) {
        setColor(fillColor);
        setBounds(0, 0, width, height);
        setStroke((int) borderPaint.getStrokeWidth(), borderPaint.getColor());
    }
}
