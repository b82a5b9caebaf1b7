// Stand-in for the PDF SDK's NativeDocumentSecurityOptions, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.Nullable;

import java.util.EnumSet;

/** Passwords, key length, permissions and version to write a document with. */
public final class NativeDocumentSecurityOptions {
    @Nullable public final String mUserPassword;
    @Nullable public final String mOwnerPassword;
    public final int mKeyLength;
    public final EnumSet<NativeDocumentPermissions> mPermissionFlags;
    @Nullable public final NativePDFVersion mPdfVersion;
    @Nullable public final String mEncryptionAlgorithm;

    public NativeDocumentSecurityOptions(@Nullable String userPassword, @Nullable String ownerPassword, int keyLength,
                                         EnumSet<NativeDocumentPermissions> permissionFlags,
                                         @Nullable NativePDFVersion pdfVersion, @Nullable String encryptionAlgorithm) {
        this.mUserPassword = userPassword;
        this.mOwnerPassword = ownerPassword;
        this.mKeyLength = keyLength;
        this.mPermissionFlags = permissionFlags;
        this.mPdfVersion = pdfVersion;
        this.mEncryptionAlgorithm = encryptionAlgorithm;
    }
}
