package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.utils.Size;

/**
 * Internal state for a single print session.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
final class PrintSession {
    /**
     * The document to generate a print document from.
     */
    @NonNull
    InternalDocument document;

    /**
     * The processor task to use to generate a PDF.
     */
    @Nullable
    final PdfProcessorTask processorTask;

    /**
     * The print options to be used to generate a PDF.
     */
    @Nullable
    final PrintOptions printOptions;

    /**
     * Context used to access the cache directory and to load documents.
     */
    @NonNull
    Context context;

    /**
     * Result of onLayout.
     */
    @Nullable
    PrintAttributes printAttributes;

    /**
     * The media size to print (includes orientation)
     */
    @NonNull
    Size mediaSize;

    /**
     * Whether the layout was requested for a print preview.
     */
    boolean previewMode = false;

    /**
     * Whether the document has already been processed for printing.
     */
    boolean processed = false;

    /**
     * mediaSize is not set here, so onLayout has to run before mediaSize is read.
     */
    public PrintSession(@NonNull Context context, @NonNull InternalDocument document, @Nullable PrintOptions printOptions, @Nullable PdfProcessorTask processorTask) {
        this.context = context;
        this.document = document;
        this.processorTask = processorTask;
        this.printOptions = printOptions;
    }

    @NonNull
    final public String getOutputFileName() {
        // The print options' document name wins over the document title when it is non-empty.
        // ".pdf" is appended only when the document has no URI.
        return (new StringBuilder())
                .append(printOptions != null && !TextUtils.isEmpty(printOptions.getDocumentName()) ? printOptions.getDocumentName() : AnnotationUtils.getDocumentTitle(context, document))
                .append(document.getUri() == null ? ".pdf" : "")
                .toString();
    }

    final void notifyLayout(@NonNull LayoutCallback layoutCallback, boolean attributesUpdated) {
        final int pageCount = document.getPageCount();
        // A document with no pages is reported as a layout failure rather than an empty print job.
        if (pageCount > 0) {
            layoutCallback.onLayoutSucceeded(getOutputFileName(), pageCount, attributesUpdated);
        } else {
            layoutCallback.onLayoutFailed();
        }
    }

    /**
     * 72 points per inch; the fraction is truncated. For example, 8500 mils gives 8.5 * 72 = 612
     * points.
     */
    static int milsToPoints(float mils) {
        return (int)((mils / 1000) * 72);
    }

    public interface LayoutCallback {
        void onLayoutSucceeded(@NonNull String name, int pageCount, boolean isChanged);

        void onLayoutCancelled();

        void onLayoutFailed();
    }
}
