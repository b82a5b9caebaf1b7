/*
 * Handles a failed save by reporting the throwable to the DocumentSaver's listener. It shares the
 * saver's saving flag with the predicate and result consumer.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import io.reactivex.functions.Consumer;

public final class DocumentSaveErrorConsumer implements Consumer<Throwable> {
    final DocumentSaver documentSaver;

    public DocumentSaveErrorConsumer(DocumentSaver documentSaver) {
        this.documentSaver = documentSaver;
    }

    @Override
    public final void accept(@NonNull Throwable throwable) throws Exception {
        // Acts only while a save is marked as in progress; the flag is cleared before the listener
        // runs, so a later error or result for the same save is ignored.
        if (documentSaver.saving) {
            documentSaver.saving = false;
            PdfLog.logEvent(5, "PSPDFKit.DocumentSave", throwable, "Document save has failed.", new Object[0]);
            documentSaver.listener.onDocumentSaveFailed(documentSaver.document, throwable);
        }
    }
}
