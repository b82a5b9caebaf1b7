// Stand-in for the PDF SDK's ViewBackgroundUtils, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/** Rounded backgrounds. */
public final class ViewBackgroundUtils {
    private ViewBackgroundUtils() {
    }

    public static void setRoundedBackground(@NonNull View view, @ColorInt int color, @NonNull float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        float[] cornerRadii = new float[8];
        for (int i = 0; i < 4 && i < radii.length; i++) {
            cornerRadii[2 * i] = radii[i];
            cornerRadii[2 * i + 1] = radii[i];
        }
        if (radii.length == 8) {
            cornerRadii = radii.clone();
        }
        drawable.setCornerRadii(cornerRadii);
        view.setBackground(drawable);
    }
}
