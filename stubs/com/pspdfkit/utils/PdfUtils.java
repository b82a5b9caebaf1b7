// Stand-in for the PDF SDK's PdfUtils, which is not served: only the members the tree calls.
package com.pspdfkit.utils;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.List;

/** Helpers on PDF coordinates. */
public final class PdfUtils {
    private PdfUtils() {
    }

    /** Union of PDF rectangles (y grows upwards: top is above bottom). */
    @NonNull
    public static RectF createPdfRectUnion(@NonNull List<RectF> rects) {
        RectF union = null;
        for (RectF r : rects) {
            if (union == null) {
                union = new RectF(r);
            } else {
                union.left = Math.min(union.left, r.left);
                union.right = Math.max(union.right, r.right);
                union.top = Math.max(union.top, r.top);
                union.bottom = Math.min(union.bottom, r.bottom);
            }
        }
        return union == null ? new RectF() : union;
    }
}
