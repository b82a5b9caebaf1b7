/*
 * Maps save options to the document's asynchronous save-if-modified Single, so a DocumentSaver
 * chain can switch from options to the boolean save result.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.document.DocumentSaveOptions;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

public final class SaveIfModifiedFunction implements Function<DocumentSaveOptions, SingleSource<? extends Boolean>> {
    final DocumentSaver documentSaver;

    public SaveIfModifiedFunction(DocumentSaver documentSaver) {
        this.documentSaver = documentSaver;
    }

    @Override
    public final SingleSource<? extends Boolean> apply(@NonNull DocumentSaveOptions options) throws Exception {
        // The Single comes straight from the document; no saving flag is touched here.
        return documentSaver.document.saveIfModifiedAsync(options);
    }
}
