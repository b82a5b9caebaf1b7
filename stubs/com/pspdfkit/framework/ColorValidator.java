// Stand-in for the PDF SDK's ColorValidator, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Color;

import androidx.annotation.NonNull;

/** Colour checks. */
public final class ColorValidator {
    private ColorValidator() {
    }

    /** Whether every colour is fully opaque or fully transparent. */
    public static boolean isOpaqueOrTransparent(@NonNull int[] colors) {
        for (int color : colors) {
            int alpha = Color.alpha(color);
            if (alpha != 0 && alpha != 255) {
                return false;
            }
        }
        return true;
    }
}
