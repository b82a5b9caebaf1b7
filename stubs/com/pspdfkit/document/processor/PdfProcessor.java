// Stand-in for the PDF SDK's PdfProcessor, which is not served: only the members the tree calls.
package com.pspdfkit.document.processor;

import androidx.annotation.NonNull;

import java.io.File;

import io.reactivex.Flowable;

/** Writes processed documents. The stand-in has no PDF engine, so processing always fails. */
public final class PdfProcessor {

    /** Progress of a running processing: pages done out of all pages. */
    public static final class ProcessorProgress {
        private final int pagesProcessed;
        private final int totalPages;

        public ProcessorProgress(int pagesProcessed, int totalPages) {
            this.pagesProcessed = pagesProcessed;
            this.totalPages = totalPages;
        }

        public int getPagesProcessed() {
            return pagesProcessed;
        }

        public int getTotalPages() {
            return totalPages;
        }
    }

    private PdfProcessor() {
    }

    @NonNull
    public static Flowable<ProcessorProgress> processDocumentAsync(@NonNull PdfProcessorTask task, @NonNull File outputFile) {
        // Never writes outputFile or reports progress, unlike the SDK's processor, which does
        // both.
        return Flowable.error(new PdfProcessorException("No PDF engine is available to write " + outputFile));
    }
}
