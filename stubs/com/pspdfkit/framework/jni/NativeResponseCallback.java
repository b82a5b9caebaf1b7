// Stand-in for the PDF SDK's NativeResponseCallback, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.Nullable;

/** Receives the answer of a request the core made. */
public abstract class NativeResponseCallback {
    public abstract void didReceiveResponse(@Nullable byte[] body, int statusCode, boolean failed, @Nullable String error);
}
