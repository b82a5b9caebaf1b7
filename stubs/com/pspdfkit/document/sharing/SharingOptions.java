// Stand-in for the PDF SDK's SharingOptions, which is not served: only the members the tree calls.
package com.pspdfkit.document.sharing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessorTask;

/** How a document is prepared for sharing: the annotation mode and the shared file's name. */
public class SharingOptions {
    @NonNull private final PdfProcessorTask.AnnotationProcessingMode annotationProcessingMode;
    @Nullable private final String documentName;

    public SharingOptions(@NonNull PdfProcessorTask.AnnotationProcessingMode annotationProcessingMode) {
        this(annotationProcessingMode, null);
    }

    public SharingOptions(@NonNull PdfProcessorTask.AnnotationProcessingMode annotationProcessingMode, @Nullable String documentName) {
        this.annotationProcessingMode = annotationProcessingMode;
        this.documentName = documentName;
    }

    @NonNull
    public PdfProcessorTask.AnnotationProcessingMode getAnnotationProcessingMode() {
        return annotationProcessingMode;
    }

    @Nullable
    public String getDocumentName() {
        return documentName;
    }

    /** The processing that turns the document into the file to share. */
    @NonNull
    public PdfProcessorTask getProcessorTask(@NonNull PdfDocument document) {
        return PdfProcessorTask.fromDocument(document).changeAllAnnotations(annotationProcessingMode);
    }
}
