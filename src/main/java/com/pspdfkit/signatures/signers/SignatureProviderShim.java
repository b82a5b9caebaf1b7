package com.pspdfkit.signatures.signers;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.Logger;
import com.pspdfkit.framework.Preconditions;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeEncryptionAlgorithm;
import com.pspdfkit.framework.jni.NativeExternalSignature;
import com.pspdfkit.framework.jni.NativeHashAlgorithm;
import com.pspdfkit.signatures.EncryptionAlgorithm;
import com.pspdfkit.signatures.HashAlgorithm;
import com.pspdfkit.signatures.provider.SignatureProvider;

/**
 * This is used to get SignatureProvider working from C++.
 * Implements {@link NativeExternalSignature} which is later used within C++.
 */
class SignatureProviderShim extends NativeExternalSignature {

    /**
     * Tag under which failures from the wrapped provider are logged.
     */
    private static final String LOG_TAG = "PSPDFKit.SignatureProvider";

    /** The actual signature provider this implementation dispatches to by calling its callbacks. */
    @NonNull
    private final SignatureProvider signatureProvider;

    /**
     * Resolved once in the constructor, so a provider whose algorithm changes later is not
     * re-queried.
     */
    @NonNull
    private final NativeEncryptionAlgorithm nativeEncryptionAlgorithm;

    /**
     * Creates a new signature provider instance by wrapping signatureProvider.
     * @param signatureProvider SignatureProvider which will be wrapped.
     */
    SignatureProviderShim(@NonNull final SignatureProvider signatureProvider) {
        Preconditions.requireArgumentNotNull(signatureProvider, "signatureProvider");

        this.signatureProvider = signatureProvider;

        // Cache the encryption algorithm of the provider.
        final EncryptionAlgorithm encryptionAlgorithm = signatureProvider.getEncryptionAlgorithm();
        // A null algorithm fails construction here rather than surfacing later as a native
        // conversion error.
        Preconditions.requireNotNull(encryptionAlgorithm, "The signature provider returned a null encryption algorithm.");

        this.nativeEncryptionAlgorithm = NativeConverters.encryptionAlgorithmToNativeEncryptionAlgorithm(encryptionAlgorithm);
    }

    @NonNull
    @Override
    public NativeEncryptionAlgorithm encryptionAlgorithm() {
        return this.nativeEncryptionAlgorithm;
    }

    @NonNull
    @Override
    public byte[] signData(@NonNull final byte[] data,
                           @NonNull final NativeHashAlgorithm nativeHashAlgorithm) {
        final HashAlgorithm hashAlgorithm = NativeConverters.nativeHashAlgorithmToPlatformEnum(nativeHashAlgorithm);
        // No hash algorithm has been found. Add an exception to the log and abort the signing process.
        if (hashAlgorithm == null) {
            // Signing is called from native code, so failures are logged and reported as an empty
            // signature instead of being thrown across the boundary.
            Logger.log(13, LOG_TAG,
                    new IllegalStateException("No matching HashAlgorithm found for NativeHashAlgorithm " + nativeHashAlgorithm.name()),
                    null, new Object[0]);
            // An empty array is the failure value for the caller in every error path of this
            // method.
            return new byte[0];
        }
        try {
            final byte[] signature = this.signatureProvider.signData(data, hashAlgorithm);
            if (signature == null) {
                // Thrown only so the catch below logs it, turning a null result into the same
                // empty-array failure.
                throw new NullPointerException("SignatureProvider returned a null signature.");
            }
            return signature;
        } catch (Exception ex) {
            // Any exception from the provider, including the null check above, is swallowed after
            // logging.
            Logger.log(7, LOG_TAG, ex, "SignatureProvider threw exception while signing data.", new Object[0]);
        }
        return new byte[0];
    }
}
