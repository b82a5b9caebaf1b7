// Stand-in for the PDF SDK's NativeAPStreamResult, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;

/** An appearance stream handed to the core, with where it came from. */
public final class NativeAPStreamResult {
    @NonNull final NativeDataProvider mDataProvider;
    @NonNull final NativeAPStreamOrigin mOrigin;

    public NativeAPStreamResult(@NonNull NativeDataProvider dataProvider, @NonNull NativeAPStreamOrigin origin) {
        this.mDataProvider = dataProvider;
        this.mOrigin = origin;
    }
}
