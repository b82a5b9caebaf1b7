// Stand-in for the PDF SDK's NativeDocumentProvider, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.Nullable;

/** One source document of a core document. */
public class NativeDocumentProvider {
    @Nullable private NativeAPStreamDocumentGenerator apStreamDocumentGenerator;

    public void setAPStreamDocumentGenerator(@Nullable NativeAPStreamDocumentGenerator generator) {
        // This stub only stores the generator; the real provider hands it to the core.
        this.apStreamDocumentGenerator = generator;
    }
}
