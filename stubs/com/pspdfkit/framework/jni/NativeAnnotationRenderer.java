// Stand-in for the PDF SDK's NativeAnnotationRenderer, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Draws single annotations or raw appearance streams. The renderer is not there: nothing is drawn. */
public final class NativeAnnotationRenderer {
    private NativeAnnotationRenderer() {
    }

    /** Returns false: no renderer. */
    public static boolean drawAnnotation(@NonNull NativeAnnotation annotation, @NonNull Bitmap bitmap, int x, int y, int width, int height,
                                         @NonNull NativeAnnotationRenderingConfig config) {
        return false;
    }

    /** Returns false: no renderer. */
    public static boolean drawRawAPStream(@NonNull NativeDataProvider apStream, int pageIndex, @NonNull RectF rect, @NonNull Bitmap bitmap,
                                          int x, int y, int width, int height, @NonNull NativeAnnotationRenderingConfig config) {
        return false;
    }
}
