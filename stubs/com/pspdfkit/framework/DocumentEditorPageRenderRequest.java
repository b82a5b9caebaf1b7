// Stand-in for the PDF SDK's DocumentEditorPageRenderRequest, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeDocumentEditor;

/** A request to render a page of the document editor as a thumbnail. */
public class DocumentEditorPageRenderRequest extends DocumentEditorRenderRequest {
    protected DocumentEditorPageRenderRequest(@NonNull Builder builder) {
        super(builder, builder.documentEditor);
    }

    /** Builds document editor page requests. */
    public static class Builder extends PageRenderRequest.Builder<Builder> {
        @NonNull final NativeDocumentEditor documentEditor;

        public Builder(@NonNull InternalDocument document, int pageIndex, @NonNull NativeDocumentEditor documentEditor) {
            super(document, pageIndex);
            this.documentEditor = documentEditor;
        }

        @NonNull
        @Override
        public DocumentEditorPageRenderRequest build() {
            return new DocumentEditorPageRenderRequest(this);
        }
    }
}
