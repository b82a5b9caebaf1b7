// Stand-in for the PDF SDK's DocumentCoordinator, which is not served: only the members the tree calls.
package com.pspdfkit.ui;

import androidx.annotation.NonNull;

/** Keeps the documents of a multi-document PDF activity. */
public interface DocumentCoordinator {

    interface OnDocumentsChangedListener {
        void onDocumentAdded(@NonNull DocumentDescriptor document);

        void onDocumentRemoved(@NonNull DocumentDescriptor document);

        void onDocumentReplaced(@NonNull DocumentDescriptor oldDocument, @NonNull DocumentDescriptor newDocument);

        void onDocumentUpdated(@NonNull DocumentDescriptor document);

        void onDocumentMoved(@NonNull DocumentDescriptor document, int newIndex);
    }
}
