/*
 * Produces the default save options of the document held by a DocumentSaver through the Callable
 * interface, so that the lookup runs whenever and wherever the caller invokes it.
 */
package com.pspdfkit.framework;

import com.pspdfkit.document.DocumentSaveOptions;

import java.util.concurrent.Callable;

public final class DefaultSaveOptionsCallable implements Callable<DocumentSaveOptions> {
    final DocumentSaver documentSaver;

    public DefaultSaveOptionsCallable(DocumentSaver documentSaver) {
        this.documentSaver = documentSaver;
    }

    @Override
    public final DocumentSaveOptions call() throws Exception {
        // Returns null when the document cannot be saved.
        if (documentSaver.document.canSave()) {
            // The options come from the document itself, not from the saver.
            return documentSaver.document.getDefaultDocumentSaveOptions();
        }
        return null;
    }
}
