// Stand-in for the PDF SDK's NativeExternalSignature, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;

/** A signer the core calls back into. */
public abstract class NativeExternalSignature {
    @NonNull
    public abstract NativeEncryptionAlgorithm encryptionAlgorithm();

    @NonNull
    public abstract byte[] signData(@NonNull byte[] data, @NonNull NativeHashAlgorithm hashAlgorithm);
}
