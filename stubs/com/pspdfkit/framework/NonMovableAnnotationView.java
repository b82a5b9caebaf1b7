// Stand-in for the PDF SDK's NonMovableAnnotationView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;

public class NonMovableAnnotationView extends FrameLayout implements AnnotationView<Annotation>, Recyclable {
    @Nullable private Annotation annotation;
    @Nullable private AnnotationView.AnnotationViewListener<Annotation> viewListener;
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
    public NonMovableAnnotationView(Context arg0, PdfConfiguration arg1, PdfDocument arg2) {
        super(arg0);
    }
    @Override
    public void recycle() {
        annotation = null;
    }
}
