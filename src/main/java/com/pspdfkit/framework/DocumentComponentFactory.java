package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.document.files.EmbeddedFilesProvider;

/**
 * A common interface for factories for various document components.
 */
public interface DocumentComponentFactory {

    /**
     * Creates a new instance of PdfXmpMetadata for the provided document.
     *
     * @param document The document to create the PdfXmpMetadata instance for.
     * @return A new PdfXmpMetadata instance for the provided document.
     */
    @NonNull
    PdfXmpMetadata createXmpMetadata(@NonNull InternalDocument document);

    /**
     * Creates a new instance of EmbeddedFilesProvider for the provided document.
     *
     * @param document The document to create the EmbeddedFilesProvider instance for.
     * @return A new EmbeddedFilesProvider instance for the provided document.
     */
    @NonNull
    EmbeddedFilesProvider createEmbeddedFilesProvider(@NonNull InternalDocument document);

    /**
     * Creates a new instance of PdfDocumentMetadata for the provided document.
     *
     * @param document The document to create the PdfDocumentMetadata instance for.
     * @return A new PdfDocumentMetadata instance for the provided document.
     */
    @NonNull
    PdfDocumentMetadata createDocumentMetadata(@NonNull InternalDocument document);

    /**
     * Creates a new instance of DocumentProvider for the provided document.
     *
     * @param document The document to create the DocumentProvider instance for.
     * @return A new DocumentProvider instance for the provided document.
     */
    @NonNull
    DocumentProvider createDocumentProvider(@NonNull InternalDocument document);

    /**
     * Creates a new instance of DocumentFormFieldProvider for the provided document.
     *
     * @param document The document to create the DocumentFormFieldProvider instance for.
     * @return A new DocumentFormFieldProvider instance for the provided document.
     */
    @NonNull
    DocumentFormFieldProvider createFormFieldProvider(@NonNull InternalDocument document);

    /**
     * Creates a new instance of AnnotationProvider2 for the provided document.
     *
     * @param document The document to create the AnnotationProvider2 instance for.
     * @return A new AnnotationProvider2 instance for the provided document.
     */
    @NonNull
    AnnotationProvider2 createAnnotationProvider(@NonNull InternalDocument document);
}
