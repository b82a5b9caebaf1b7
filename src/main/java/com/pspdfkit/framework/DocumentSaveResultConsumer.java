/*
 * Reports the boolean outcome of a save to the DocumentSaver's listener, but only while the shared
 * saving flag is set, and clears the flag before notifying.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import io.reactivex.functions.Consumer;

public final class DocumentSaveResultConsumer implements Consumer<Boolean> {
    final DocumentSaver documentSaver;

    public DocumentSaveResultConsumer(DocumentSaver documentSaver) {
        this.documentSaver = documentSaver;
    }

    @Override
    public final void accept(@NonNull Boolean saved) throws Exception {
        if (documentSaver.saving) {
            documentSaver.saving = false;
            // True means onDocumentSaved runs, and the return keeps onDocumentSaveCancelled from
            // also running; false leads only to onDocumentSaveCancelled.
            if (saved) {
                PdfLog.log(5, "PSPDFKit.DocumentSave", "Document has been saved.", new Object[0]);
                documentSaver.listener.onDocumentSaved(documentSaver.document);
                return;
            }
            documentSaver.listener.onDocumentSaveCancelled(documentSaver.document);
        }
    }
}
