// Stand-in for the PDF SDK's PageLayout, which is not served: only the members the tree calls.
package com.pspdfkit.framework.views.page;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.AnnotationLayer;
import com.pspdfkit.framework.AnnotationPageController;
import com.pspdfkit.framework.AnnotationPolicy;
import com.pspdfkit.framework.FormEditor;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.MediaAnnotationView;
import com.pspdfkit.framework.PageGroupLayout;
import com.pspdfkit.framework.PageRenderOptions;
import com.pspdfkit.framework.PageView;
import com.pspdfkit.framework.views.document.DocumentView;

public class PageLayout extends PageGroupLayout {
    public PageLayout(Context context) {
        super(context);
    }
    @Override
    public RectF getPdfRect() {
        return new RectF();
    }
    /**
     * Fixed at 1 in this stub, whatever the zoom; the SDK's layout reports the page's current zoom
     * scale.
     */
    @Override
    public float getZoomScale() {
        return 1f;
    }
    /**
     * Resets the given or a new matrix to identity and returns it, so getPdfToViewMatrix maps PDF
     * coordinates one to one onto view pixels here; the SDK's layout builds that matrix from the
     * page's position and zoom.
     */
    @Override
    public Matrix computeMatrix(@Nullable Matrix matrix) {
        Matrix result = matrix != null ? matrix : new Matrix();
        result.reset();
        return result;
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
    public AnnotationPolicy getPageEditor() { return null; }
    public void refreshRender(boolean arg0, @Nullable OnPageRefreshedListener arg1) { }
    public boolean isPageRendered() { return false; }
    public void notifyAnnotationsRendered() { }
    public PageLayout.PageLayoutState getState() { return null; }
    public PageLayout.Options options;
    public com.pspdfkit.annotations.actions.ActionResolver getActionResolver() { return null; }
    public DocumentView getParentView() { return null; }
    public android.graphics.Matrix getPdfToViewMatrix(@Nullable Matrix arg0) {
        return computeMatrix(arg0);
    }
    public void setRenderingEnabled(boolean arg0) { }
    public RectF findTappedRect(int arg0, int arg1) { return null; }
    public FormEditor getFormEditor() { return null; }
    public boolean isLayoutRequested() { return false; }
    public void onZoomChanged(boolean arg0) { }
    public void setSelectionActive(boolean arg0) { }
    public AnnotationPageController getAnnotationRenderingCoordinator() { return null; }
    public void redraw() { }
    public void setZooming(boolean arg0) { }
    public RectF findBoundsAt(int arg0, int arg1) { return null; }
    public RectF getRectAt(int arg0, int arg1) { return null; }

    public static class PageLayoutState {
        public boolean isAnnotationExcluded(Annotation arg0) { return false; }
        public void excludeAnnotation(Annotation arg0) { }
        public void includeAnnotation(Annotation arg0) { }
        public int pageIndex;
        public InternalDocument document;
        public void excludeAnnotationType(AnnotationType arg0) { }
        public void includeAnnotationType(AnnotationType arg0) { }
        public com.pspdfkit.utils.Size pageSize;
        public float zoomScale;
        public com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration getRenderConfiguration() { return null; }
        public int renderFlags;
        public PageLayout.RenderSettings renderSettings;
        public PageRenderOptions getRenderOptions() { return null; }
    }

    public static class Options {
        public boolean redactionPreviewEnabled;
    }

    public static class RenderSettings {
    }

    public static interface OnPageRefreshedListener {
        void onPageRefreshed(@NonNull PageView pageView, @NonNull PageView.RenderQuality renderQuality);
    }
}
