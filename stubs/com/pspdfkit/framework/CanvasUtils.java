// Stand-in for the PDF SDK's CanvasUtils, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Canvas helpers. */
public final class CanvasUtils {
    private CanvasUtils() {
    }

    public static int saveLayer(@NonNull Canvas canvas, float left, float top, float right, float bottom, @Nullable Paint paint) {
        return canvas.saveLayer(left, top, right, bottom, paint);
    }
}
