// Stand-in for the PDF SDK's PooledBitmap, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The bitmap a render draws into: the given one, or a new one of the requested size. */
public final class PooledBitmap {
    @NonNull private final Bitmap bitmap;
    private final boolean owned;

    public PooledBitmap(@Nullable Bitmap bitmap, int width, int height) {
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() >= width && bitmap.getHeight() >= height) {
            this.bitmap = bitmap;
            this.owned = false;
        } else {
            this.bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
            this.owned = true;
        }
    }

    @NonNull
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Frees the bitmap when it was made here and the render failed. */
    public void release() {
        if (owned && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
