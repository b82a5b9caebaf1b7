// Stand-in for the PDF SDK's DocumentView, which is not served: only the members the tree calls.
package com.pspdfkit.framework.views.document;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.FrameLayout;
import androidx.annotation.Nullable;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.framework.AnnotationPreferenceManager;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.views.page.PageLayout;

public class DocumentView extends FrameLayout {
    public DocumentView(Context context) {
        super(context);
    }
    public InternalDocument getDocument() { return null; }
    public void notifyFocusRestored() { }
    /**
     * Fixed at 0 here, as getDocument is fixed at null and getPage at 0, whatever is shown; the
     * SDK's view reports the pages of the document it has loaded.
     */
    public int getPageCount() { return 0; }
    public PageLayout getPageLayout(int arg0) { return null; }
    public void scrollTo(int arg0, int arg1) { }
    public void refreshPageViews() { }
    public void computePageMatrix(int arg0, Matrix arg1, boolean arg2) { }
    public void onFocusRestored() { }
    public int getPage() { return 0; }
    public AnnotationPreferenceManager getAnnotationPreferences() { return null; }
    public void setOnVisiblePagesRenderedListener(@Nullable OnVisiblePagesRenderedListener arg0) { }
    public void beginScrollUpdate() { }
    public void notifyPageChanged(int arg0) { }
    public PageLayout getChildPageLayout(int arg0) { return null; }
    public void setScrollingEnabled(boolean arg0) { }
    public void getPageMatrix(int arg0, Matrix arg1, boolean arg2) { }
    public void updatePages() { }
    public void notifyAnnotationEdited(Annotation arg0) { }
    public void getPdfToViewTransformation(int arg0, Matrix arg1, boolean arg2) { }
    public void setZoomingEnabled(boolean arg0) { }
    public boolean isLayoutChanging() { return false; }
    public void zoomTo(RectF arg0, int arg1, int arg2, boolean arg3) { }
    public void updateVisiblePage(int arg0) { }
    public void onPageScrolled(int arg0) { }

    public static interface OnVisiblePagesRenderedListener {
        void onVisiblePagesRendered();
    }
}
