package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.DocumentCoordinator;
import com.pspdfkit.ui.DocumentDescriptor;

/**
 * Defines methods that get called when documents have been added, removed, replaced or moved. This implementation does nothing.
 */
public class NoOpDocumentsChangedListener implements DocumentCoordinator.OnDocumentsChangedListener {

    @Override
    public void onDocumentAdded(@NonNull DocumentDescriptor document) {
        // Do nothing.
    }

    @Override
    public void onDocumentRemoved(@NonNull DocumentDescriptor document) {
        // Do nothing.
    }

    @Override
    public void onDocumentReplaced(@NonNull DocumentDescriptor oldDocument, @NonNull DocumentDescriptor newDocument) {
        // Do nothing.
    }

    @Override
    public void onDocumentUpdated(@NonNull DocumentDescriptor document) {
        // Do nothing.
    }

    @Override
    public void onDocumentMoved(@NonNull DocumentDescriptor document, final int newIndex) {
        // Do nothing.
    }
}
