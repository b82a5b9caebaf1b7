package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;

/**
 * Holds the document being saved, the listener told about each save, and a flag marking whether a
 * save is in progress.
 */
public final class DocumentSaver {

    @NonNull
    public final InternalDocument document;

    @NonNull
    @VisibleForTesting
    protected final DocumentSaveListener listener;

    /**
     * Volatile because the save pipeline's consumers read and clear this flag directly, outside
     * the lock taken by isSaving.
     */
    @VisibleForTesting
    protected volatile boolean saving;

    public DocumentSaver(@NonNull InternalDocument document, @NonNull DocumentSaveListener listener) {
        this.document = document;
        this.listener = listener;
        this.saving = false;
    }

    public final synchronized boolean isSaving() {
        return saving;
    }

    /**
     * Hooks around each save. onDocumentSave can veto the save before it starts.
     */
    public interface DocumentSaveListener {
        /**
         * Called before the document is saved. If false is returned, the save is cancelled.
         */
        boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions options);

        /**
         * Called when saving has finished with a false result.
         */
        void onDocumentSaveCancelled(@NonNull PdfDocument document);

        /**
         * Called when this document has been saved.
         */
        void onDocumentSaved(@NonNull PdfDocument document);

        /**
         * Called when this document has failed to be saved.
         */
        void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable throwable);
    }
}
