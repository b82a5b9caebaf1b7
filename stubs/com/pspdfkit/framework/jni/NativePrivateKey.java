// Stand-in for the PDF SDK's NativePrivateKey, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A private key handed to the core for signing. */
public final class NativePrivateKey {
    @NonNull private final byte[] encoded;
    @NonNull private final NativePrivateKeyEncoding encoding;

    private NativePrivateKey(@NonNull byte[] encoded, @NonNull NativePrivateKeyEncoding encoding) {
        this.encoded = encoded;
        this.encoding = encoding;
    }

    @Nullable
    public static NativePrivateKey createFromRawPrivateKey(@Nullable byte[] encoded, @NonNull NativePrivateKeyEncoding encoding) {
        return encoded == null ? null : new NativePrivateKey(encoded.clone(), encoding);
    }
}
