// Stand-in for the PDF SDK's PdfThumbnailGrid, which is not served: only the members the tree calls.
package com.pspdfkit.ui;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;

/** Grid of page thumbnails (no thumbnails are rendered in the stand-in); a click picks a page. */
public class PdfThumbnailGrid extends FrameLayout implements DocumentListener {

    public interface OnPageClickListener {
        void onPageClick(@NonNull PdfThumbnailGrid thumbnailGrid, int pageIndex);
    }

    @Nullable private OnPageClickListener onPageClickListener;
    @Nullable private PdfDocument document;
    @Nullable private PdfConfiguration configuration;
    private int pageIndex;

    public PdfThumbnailGrid(@NonNull Context context) {
        super(context);
    }

    public PdfThumbnailGrid(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageClickListener(@Nullable OnPageClickListener listener) {
        onPageClickListener = listener;
    }

    public void setDocument(@Nullable PdfDocument document, @Nullable PdfConfiguration configuration) {
        this.document = document;
        this.configuration = configuration;
    }

    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    /** Reports a click on the thumbnail of a page. */
    public void performPageClick(int pageIndex) {
        if (onPageClickListener != null) {
            onPageClickListener.onPageClick(this, pageIndex);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public boolean isDisplayed() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDocumentLoaded(@NonNull PdfDocument document) {
        setDocument(document, configuration);
    }

    @Override
    public void onDocumentLoadFailed(@NonNull Throwable exception) {
    }

    @Override
    public boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions saveOptions) {
        return true;
    }

    @Override
    public void onDocumentSaved(@NonNull PdfDocument document) {
    }

    @Override
    public void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable exception) {
    }

    @Override
    public void onDocumentSaveCancelled(PdfDocument document) {
    }

    @Override
    public boolean onPageClick(@NonNull PdfDocument document, int pageIndex, @Nullable MotionEvent event, @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation) {
        return false;
    }

    @Override
    public boolean onDocumentClick() {
        return false;
    }

    @Override
    public void onPageChanged(@NonNull PdfDocument document, int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void onDocumentZoomed(@NonNull PdfDocument document, int pageIndex, float scaleFactor) {
    }

    @Override
    public void onPageUpdated(@NonNull PdfDocument document, int pageIndex) {
    }
}
