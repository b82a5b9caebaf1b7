// Stand-in for the PDF SDK's NativeDocument, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

/** A core document. Without the core no document can be opened, so none is ever made. */
public class NativeDocument {
    protected NativeDocument() {
    }

    @NonNull
    public NativePage getPage(int pageIndex) {
        // This stub always throws; the real document returns the page at that index.
        throw new UnsupportedOperationException("The PDF core is not available.");
    }

    @NonNull
    public ArrayList<NativeDocumentProvider> getDocumentProviders() {
        return new ArrayList<>();
    }

    @NonNull
    public HashMap<String, String> getMetadata() {
        return new HashMap<>();
    }

    public void setJavascriptStatus(@NonNull NativeDocumentJavaScriptStatus status) {
    }
}
