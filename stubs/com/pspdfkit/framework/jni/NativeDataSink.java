// Stand-in for the PDF SDK's NativeDataSink, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;

/** Where the core writes bytes. */
public abstract class NativeDataSink {
    public abstract boolean writeData(@NonNull byte[] data);

    public abstract boolean finish();
}
