// Stand-in for the PDF SDK's DocumentListener, which is not served: only the members the tree calls.
package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;

/** Receives the events of a document shown in a PdfFragment. */
public interface DocumentListener {

    void onDocumentLoaded(@NonNull PdfDocument document);

    void onDocumentLoadFailed(@NonNull Throwable exception);

    /** Returns false to cancel the save. */
    boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions saveOptions);

    void onDocumentSaved(@NonNull PdfDocument document);

    void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable exception);

    void onDocumentSaveCancelled(PdfDocument document);

    /** Returns true when the click was consumed. */
    boolean onPageClick(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex, @Nullable MotionEvent event,
                        @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation);

    /** Returns true when the click was consumed. */
    boolean onDocumentClick();

    void onPageChanged(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex);

    void onDocumentZoomed(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex, float scaleFactor);

    void onPageUpdated(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex);
}
