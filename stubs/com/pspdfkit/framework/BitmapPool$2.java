// Stand-in for the PDF SDK's BitmapPool$2, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Bitmap;

import io.reactivex.functions.Action;

/** Puts a bitmap back into the pool. */
final class BitmapPool$2 implements Action {
    final BitmapPool pool;
    final Bitmap bitmap;

    BitmapPool$2(BitmapPool pool, Bitmap bitmap) {
        this.pool = pool;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        pool.recycle(bitmap);
    }
}
