// Stand-in for the PDF SDK's NativeDataProvider, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;

/** A source of bytes the core reads from. */
public abstract class NativeDataProvider {
    public abstract long getSize();

    @NonNull
    public abstract String getUid();

    @NonNull
    public abstract NativeDataDescriptor read(long position, long length);
}
