// Stand-in for the PDF SDK's PdfSearchViewModular, which is not served: only the members the tree calls.
package com.pspdfkit.ui.search;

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

/**
 * Search panel over the document. The stand-in has no text engine, so a search finds nothing:
 * the listener only hears that the search was cleared.
 */
public class PdfSearchViewModular extends FrameLayout implements DocumentListener {

    @Nullable private SimpleSearchResultListener searchViewListener;
    @Nullable private PdfDocument document;
    @Nullable private PdfConfiguration configuration;
    private int pageIndex;

    public PdfSearchViewModular(@NonNull Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public PdfSearchViewModular(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void setSearchViewListener(@Nullable SimpleSearchResultListener listener) {
        searchViewListener = listener;
    }

    public void setDocument(@Nullable PdfDocument document, @Nullable PdfConfiguration configuration) {
        this.document = document;
        this.configuration = configuration;
    }

    /**
     * Only makes the panel visible. The stub has no query field and no text engine, so no search
     * runs and this class never calls onMoreSearchResults or onSearchResultSelected. The SDK's
     * search view lets the user type a query and reports the results it finds.
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    /** Hides the panel and clears the search. */
    public void hide() {
        setVisibility(View.GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchCleared();
        }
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
