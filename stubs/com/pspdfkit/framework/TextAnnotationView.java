// Stand-in for the PDF SDK's TextAnnotationView, which is not served: only the members the tree calls.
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

public class TextAnnotationView extends android.widget.EditText implements AnnotationView<FreeTextAnnotation>, Recyclable {
    @Nullable private FreeTextAnnotation annotation;
    @Nullable private AnnotationView.AnnotationViewListener<FreeTextAnnotation> viewListener;
    @Override
    public void applyMatrix(@NonNull Matrix matrix, float scaleFactor) {
    }
    @Override
    public int getApproximateMemoryUsage() {
        return 0;
    }
    @Nullable
    @Override
    public FreeTextAnnotation getAnnotation() {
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
    public void setViewListener(@NonNull AnnotationView.AnnotationViewListener<FreeTextAnnotation> listener) {
        this.viewListener = listener;
    }
    @Override
    public void setAnnotation(@NonNull FreeTextAnnotation annotation) {
        this.annotation = annotation;
    }
    @Override
    public void release() {
        annotation = null;
        if (viewListener != null) {
            viewListener.onViewReleased(this);
        }
    }
    public void setUseAlpha(boolean arg0) { }
    public void setDrawBackground(boolean arg0) { }
    public int getAnnotationBackgroundColor() { return 0; }
    public boolean rotated;
    public void recycle() { }
    public TextAnnotationView(Context arg0, PdfDocument arg1, PdfConfiguration arg2) {
        super(arg0);
    }
}
