// Stand-in for the PDF SDK's NativePage, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A core page. */
public class NativePage {
    protected NativePage() {
    }

    @Nullable
    public RectF getBox(@NonNull NativePDFBoxType box) {
        return null;
    }

    @NonNull
    public NativeTextParser getTextParser() {
        return new NativeTextParser();
    }
}
