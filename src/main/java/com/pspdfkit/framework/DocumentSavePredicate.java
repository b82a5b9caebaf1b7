package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.document.DocumentSaveOptions;

import io.reactivex.functions.Predicate;

/**
 * Filter step that marks the save as started and then lets the listener veto it.
 */
public final class DocumentSavePredicate implements Predicate<DocumentSaveOptions> {
    final DocumentSaver documentSaver;

    public DocumentSavePredicate(DocumentSaver documentSaver) {
        this.documentSaver = documentSaver;
    }

    @Override
    public final boolean test(@NonNull DocumentSaveOptions options) throws Exception {
        // The flag is set before the listener is asked, and is cleared again when the listener
        // cancels here.
        documentSaver.saving = true;
        if (!documentSaver.listener.onDocumentSave(documentSaver.document, options)) {
            PdfLog.logEvent(5, "PSPDFKit.DocumentSave", "Document save has been cancelled.", new Object[0]);
            // Returning false drops the options, so neither result consumer runs and this step
            // clears the flag itself.
            documentSaver.saving = false;
            return false;
        }
        return true;
    }
}
