// Stand-in for the PDF SDK's NativeResourceManager, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.utils.Size;

/** Images and files stored with annotations. Without the core none are there. */
public class NativeResourceManager {
    @Nullable
    public String findImageResource(@NonNull NativeAnnotation annotation) {
        return null;
    }

    @Nullable
    public String findResource(@NonNull NativeAnnotation annotation) {
        return null;
    }

    @Nullable
    public String setImageResource(@NonNull NativeAnnotation annotation, @Nullable String resourceId, @Nullable Bitmap bitmap,
                                   @NonNull NativeImageScaleMode scaleMode, @Nullable NativeDataProvider dataProvider) {
        return null;
    }

    @Nullable
    public NativeImageResourceInformation getImageInformation(@NonNull NativeAnnotation annotation, @NonNull String resourceId) {
        return null;
    }

    @NonNull
    public NativeImage getImageResource(@NonNull NativeAnnotation annotation, @NonNull String resourceId, @NonNull Bitmap bitmap) {
        return new NativeImage(true, "The PDF core is not available.");
    }

    /** Size and place of a stored image. */
    public static final class NativeImageResourceInformation {
        @Nullable private final Size originalSize;
        @NonNull private final RectF rect;

        public NativeImageResourceInformation(@Nullable Size originalSize, @NonNull RectF rect) {
            this.originalSize = originalSize;
            this.rect = rect;
        }

        @Nullable
        public Size getOriginalSize() {
            return originalSize;
        }

        @NonNull
        public RectF getRect() {
            return rect;
        }
    }

    /** Outcome of reading a stored image into a bitmap. */
    public static final class NativeImage {
        private final boolean hasError;
        @Nullable private final String errorString;

        public NativeImage(boolean hasError, @Nullable String errorString) {
            this.hasError = hasError;
            this.errorString = errorString;
        }

        public boolean getHasError() {
            return hasError;
        }

        @Nullable
        public String getErrorString() {
            return errorString;
        }
    }
}
