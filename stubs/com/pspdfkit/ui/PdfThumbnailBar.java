// Stand-in for the PDF SDK's PdfThumbnailBar, which is not served: only the members the tree calls.
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.SimpleDocumentListener;
import com.pspdfkit.ui.thumbnail.PdfThumbnailBarController;

/** Bar of page thumbnails at the bottom of the document (no thumbnails are rendered in the stand-in). */
public class PdfThumbnailBar extends FrameLayout implements PdfThumbnailBarController {

    public interface OnPageChangedListener {
        void onPageChanged(@NonNull PdfThumbnailBarController controller, int pageIndex);
    }

    @Nullable private OnPageChangedListener onPageChangedListener;
    @Nullable private PdfDocument document;
    @Nullable private PdfConfiguration configuration;
    private int selectedPage;

    /** Keeps the highlighted page in step with the document view. */
    @NonNull private final DocumentListener documentListener = new SimpleDocumentListener() {
        @Override
        public void onDocumentLoaded(@NonNull PdfDocument document) {
            setDocument(document, configuration);
        }

        @Override
        public void onPageChanged(@NonNull PdfDocument document, int pageIndex) {
            selectedPage = pageIndex;
        }
    };

    public PdfThumbnailBar(@NonNull Context context) {
        super(context);
    }

    public PdfThumbnailBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangedListener(@Nullable OnPageChangedListener listener) {
        onPageChangedListener = listener;
    }

    public void setDocument(@Nullable PdfDocument document, @Nullable PdfConfiguration configuration) {
        this.document = document;
        this.configuration = configuration;
    }

    @NonNull
    public DocumentListener getDocumentListener() {
        return documentListener;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    /** Selects a page as if the user picked it on the bar. */
    public void setSelectedPage(int pageIndex) {
        selectedPage = pageIndex;
        if (onPageChangedListener != null) {
            onPageChangedListener.onPageChanged(this, pageIndex);
        }
    }
}
