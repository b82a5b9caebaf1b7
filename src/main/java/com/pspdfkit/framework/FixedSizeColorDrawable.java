/*
 * A solid colour drawable whose intrinsic size is always its current bounds: first the width and
 * height given to the constructor, then whatever a later setBounds sets.
 */
package com.pspdfkit.framework;

import android.graphics.drawable.ColorDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;

public final class FixedSizeColorDrawable extends ColorDrawable {
    public FixedSizeColorDrawable(@ColorInt int color, @IntRange(from = 0) int width, @IntRange(from = 0) int height) {
        super(color);
        setBounds(0, 0, width, height);
    }

    @Override
    public int getIntrinsicWidth() {
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }
}
