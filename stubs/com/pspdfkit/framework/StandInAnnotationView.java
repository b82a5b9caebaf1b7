// Shared body of the stand-ins for the PDF SDK's annotation views (NonMovable, Redact, Renderable,
// Media, Note and OverlayView), which are not served: a plain FrameLayout that keeps its annotation
// and listener. Each view still extends it on its own, so none is an instance of another.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pspdfkit.annotations.Annotation;

public abstract class StandInAnnotationView extends FrameLayout implements AnnotationView<Annotation>, Recyclable {
    @Nullable private Annotation annotation;
    @Nullable private AnnotationView.AnnotationViewListener<Annotation> viewListener;
    protected StandInAnnotationView(Context context) {
        super(context);
    }
    @Override
    public void applyMatrix(@NonNull Matrix matrix, float scaleFactor) {
    }
    @Override
    public int getApproximateMemoryUsage() {
        return 0;
    }
    @Nullable
    @Override
    public Annotation getAnnotation() {
        return annotation;
    }
    @Override
    public View getView() {
        return this;
    }
    @Override
    public boolean isAttached() {
        return annotation != null && annotation.isAttached();
    }
    @Override
    public boolean isModified() {
        return false;
    }
    @Override
    public boolean isVisibleOnScreen() {
        return getVisibility() == VISIBLE && getParent() != null;
    }
    @Override
    public void onDetached() {
    }
    @Override
    public void prepareForDisplay() {
    }
    @Override
    public void setViewListener(@NonNull AnnotationView.AnnotationViewListener<Annotation> listener) {
        this.viewListener = listener;
    }
    @Override
    public void setAnnotation(@NonNull Annotation annotation) {
        this.annotation = annotation;
    }
    @Override
    public void release() {
        annotation = null;
        if (viewListener != null) {
            viewListener.onViewReleased(this);
        }
    }
    @Override
    public void recycle() {
        annotation = null;
    }
}
