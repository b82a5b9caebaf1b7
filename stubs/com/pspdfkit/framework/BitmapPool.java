// Stand-in for the PDF SDK's BitmapPool, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;

/** Reuses tile bitmaps of one size. */
public final class BitmapPool {
    public static boolean enabled = true;
    public static int bitmapWidth;
    public static int bitmapHeight;
    /** Handle of the native pool; there is none. */
    public long poolHandle;
    public boolean recycleAsync = true;
    @NonNull private final ArrayDeque<Bitmap> pool = new ArrayDeque<>();

    /** Sets the size of pooled bitmaps; bitmaps of the old size are dropped. */
    public synchronized void setBitmapSize(int width, int height) {
        if (width != bitmapWidth || height != bitmapHeight) {
            bitmapWidth = width;
            bitmapHeight = height;
            pool.clear();
        }
    }

    /** A bitmap of the pool's size. */
    @NonNull
    public Bitmap obtainBitmap() {
        return obtainBitmap(bitmapWidth, bitmapHeight);
    }

    /** A bitmap of the given size, reused from the pool when it has one. */
    @NonNull
    public synchronized Bitmap obtainBitmap(int width, int height) {
        if (width == bitmapWidth && height == bitmapHeight && !pool.isEmpty()) {
            Bitmap bitmap = pool.pop();
            bitmap.eraseColor(0);
            return bitmap;
        }
        return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
    }

    @NonNull
    public Bitmap obtain(int width, int height) {
        return obtainBitmap(width, height);
    }

    /** Puts a bitmap of the pool's size back; others are recycled. */
    public synchronized void recycle(@Nullable Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (enabled && bitmap.getWidth() == bitmapWidth && bitmap.getHeight() == bitmapHeight) {
            pool.push(bitmap);
        } else {
            bitmap.recycle();
        }
    }

    public void releaseBitmap(@Nullable Bitmap bitmap) {
        recycle(bitmap);
    }
}
