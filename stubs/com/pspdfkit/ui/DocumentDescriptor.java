// Stand-in for the PDF SDK's DocumentDescriptor, which is not served: only the members the tree calls.
package com.pspdfkit.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;

import java.util.ArrayList;
import java.util.List;

/** One document of a document coordinator: its sources and, once loaded, the document. */
public class DocumentDescriptor {
    @NonNull private final List<DocumentSource> documentSources;
    @Nullable private PdfDocument document;

    public DocumentDescriptor(@NonNull List<DocumentSource> documentSources) {
        this.documentSources = new ArrayList<>(documentSources);
    }

    @NonNull
    public List<DocumentSource> getDocumentSources() {
        return new ArrayList<>(documentSources);
    }

    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    public void setDocument(@Nullable PdfDocument document) {
        this.document = document;
    }
}
