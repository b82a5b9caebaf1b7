// Stand-in for the PDF SDK's NativeRectDescriptor, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import android.graphics.RectF;

import androidx.annotation.NonNull;

/** A rectangle reported by the core. */
public final class NativeRectDescriptor {
    @NonNull final RectF mRect;

    public NativeRectDescriptor(@NonNull RectF rect) {
        this.mRect = rect;
    }

    @NonNull
    public RectF getRect() {
        return mRect;
    }
}
