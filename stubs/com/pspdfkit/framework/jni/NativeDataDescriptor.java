// Stand-in for the PDF SDK's NativeDataDescriptor, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;

/** A block of bytes read from a data provider. */
public final class NativeDataDescriptor {
    @NonNull private final byte[] data;

    public NativeDataDescriptor(@NonNull byte[] data) {
        this.data = data;
    }

    @NonNull
    public byte[] getSpanView() {
        return data;
    }
}
