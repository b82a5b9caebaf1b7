// Stand-in for the PDF SDK's StampColorResolver, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.StampAnnotation;

/** The colour a stamp is shown with. */
public final class StampColorResolver {
    private StampColorResolver() {
    }

    /** The stamp's text colour; a stamp without one (an image stamp) is shown black. */
    @ColorInt
    public static int getStampColor(@NonNull StampAnnotation annotation) {
        int color = annotation.getColor();
        return color == 0 ? Color.BLACK : color;
    }
}
