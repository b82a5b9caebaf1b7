// Stand-in for the PDF SDK's SignatureProvider, which is not served: only the members the tree calls.
package com.pspdfkit.signatures.provider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.signatures.EncryptionAlgorithm;
import com.pspdfkit.signatures.HashAlgorithm;

/** Signs data for a digital signature, e.g. with a key held elsewhere. */
public interface SignatureProvider {
    @NonNull
    EncryptionAlgorithm getEncryptionAlgorithm();

    @Nullable
    byte[] signData(@NonNull byte[] data, @NonNull HashAlgorithm hashAlgorithm);
}
