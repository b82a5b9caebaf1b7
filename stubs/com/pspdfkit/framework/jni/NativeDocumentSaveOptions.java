// Stand-in for the PDF SDK's NativeDocumentSaveOptions, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.Nullable;

/** How the core writes a document. */
public final class NativeDocumentSaveOptions {
    @Nullable public final NativeDocumentSecurityOptions mSecurityOptions;
    public final boolean mIncremental;
    public final boolean mApplyRedactions;

    public NativeDocumentSaveOptions(@Nullable NativeDocumentSecurityOptions securityOptions, boolean incremental, boolean applyRedactions) {
        this.mSecurityOptions = securityOptions;
        this.mIncremental = incremental;
        this.mApplyRedactions = applyRedactions;
    }
}
