// Stand-in for the PDF SDK's PdfProcessorTask, which is not served: only the members the tree calls.
package com.pspdfkit.document.processor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/** Describes how a document is processed into a new file: what happens to annotations and which pages are kept. */
public class PdfProcessorTask {

    /** What processing does with annotations. */
    public enum AnnotationProcessingMode {
        KEEP, FLATTEN, DELETE, PRINT
    }

    @NonNull private final PdfDocument document;
    @NonNull private AnnotationProcessingMode annotationProcessingMode = AnnotationProcessingMode.KEEP;
    @Nullable private Set<Integer> keptPages;

    private PdfProcessorTask(@NonNull PdfDocument document) {
        this.document = document;
    }

    @NonNull
    public static PdfProcessorTask fromDocument(@NonNull PdfDocument document) {
        return new PdfProcessorTask(document);
    }

    @NonNull
    public PdfProcessorTask changeAllAnnotations(@NonNull AnnotationProcessingMode mode) {
        annotationProcessingMode = mode;
        return this;
    }

    /** Keeps only these pages (all pages when never called). */
    @NonNull
    public PdfProcessorTask keepPages(@NonNull Set<Integer> pages) {
        keptPages = new TreeSet<>(pages);
        return this;
    }

    @NonNull
    public PdfDocument getDocument() {
        return document;
    }

    @NonNull
    public AnnotationProcessingMode getAnnotationProcessingMode() {
        return annotationProcessingMode;
    }

    @Nullable
    public Set<Integer> getKeptPages() {
        return keptPages == null ? null : Collections.unmodifiableSet(keptPages);
    }
}
