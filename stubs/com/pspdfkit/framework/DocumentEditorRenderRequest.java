// Stand-in for the PDF SDK's DocumentEditorRenderRequest, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeDocumentEditor;

/** A request to render a page of the document editor. */
public class DocumentEditorRenderRequest extends PageRenderRequest {
    @NonNull public final NativeDocumentEditor documentEditor;

    protected DocumentEditorRenderRequest(@NonNull PageRenderRequest.Builder<?> builder, @NonNull NativeDocumentEditor documentEditor) {
        super(builder);
        this.documentEditor = documentEditor;
    }
}
