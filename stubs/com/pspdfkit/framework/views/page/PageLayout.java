// Stand-in for the PDF SDK's PageLayout, which is not served: only the members the tree calls.
package com.pspdfkit.framework.views.page;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import androidx.annotation.Nullable;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.AnnotationLayer;
import com.pspdfkit.framework.FormEditor;
import com.pspdfkit.framework.MediaAnnotationView;
import com.pspdfkit.framework.PageGroupLayout;

public class PageLayout extends PageGroupLayout {
    public PageLayout(Context context) {
        super(context);
    }
    @Override
    public RectF getPdfRect() {
        return new RectF();
    }
    @Override
    public float getZoomScale() {
        return 1f;
    }
    @Override
    public Matrix computeMatrix(@Nullable Matrix matrix) {
        Matrix result = matrix != null ? matrix : new Matrix();
        result.reset();
        return result;
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
    public void removeView(AnnotationLayer arg0) { }
    public Object getPageEditor() { return null; }
    public void refreshRender(boolean arg0, Object arg1) { }
    public boolean isPageRendered() { return false; }
    public void notifyAnnotationsRendered() { }
    public Object getContext() { return null; }
    public Object getState() { return null; }
    public Object options;
    public Object getActionResolver() { return null; }
    public Matrix computeMatrix(Object arg0) { return null; }
    public Object getParentView() { return null; }
    public Object getPdfToViewMatrix(Object arg0) { return null; }
    public void measure(int arg0, int arg1) { }
    public void setRenderingEnabled(boolean arg0) { }
    public void layout(int arg0, int arg1, int arg2, int arg3) { }
    public RectF findTappedRect(int arg0, int arg1) { return null; }
    public FormEditor getFormEditor() { return null; }
    public boolean isLayoutRequested() { return false; }
    public void onZoomChanged(boolean arg0) { }
    public void setSelectionActive(boolean arg0) { }
    public Object getAnnotationRenderingCoordinator() { return null; }
    public void redraw() { }
    public void setZooming(boolean arg0) { }
    public void addView(MediaAnnotationView arg0) { }
    public boolean getLocalVisibleRect(Rect arg0) { return false; }

    public static class PageLayoutState {
        public boolean isAnnotationExcluded(Annotation arg0) { return false; }
        public void excludeAnnotation(Annotation arg0) { }
        public void includeAnnotation(Annotation arg0) { }
        public Object pageIndex;
        public Object document;
        public void excludeAnnotationType(AnnotationType arg0) { }
        public void includeAnnotationType(AnnotationType arg0) { }
        public Object pageSize;
        public Object zoomScale;
        public Object getRenderConfiguration() { return null; }
        public Object renderFlags;
        public Object renderSettings;
        public Object getRenderOptions() { return null; }
    }

    public static class PageState {
    }
}
