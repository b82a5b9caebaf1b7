/*
 * Declares the contract for a view that shows one annotation. The annotation is bound to it and it
 * is transformed by a matrix and scale factor. It reports its attached, modified and on-screen
 * state, and it tells a registered listener when it is released.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

public interface AnnotationView<T extends Annotation> {

    public interface AnnotationViewListener<T extends Annotation> {
        void onViewReleased(@NonNull AnnotationView<T> annotationView);
    }

    void applyMatrix(@NonNull Matrix matrix, float scaleFactor);

    /**
     * Memory estimate that AnnotationViewManager.canCreateView sums across tracked views to cap
     * further creation.
     */
    @IntRange(from = 0)
    int getApproximateMemoryUsage();

    @Nullable
    T getAnnotation();

    View getView();

    boolean isAttached();

    boolean isModified();

    boolean isVisibleOnScreen();

    void onDetached();

    void prepareForDisplay();

    void setSelected(boolean selected);

    void setViewListener(@NonNull AnnotationViewListener<T> annotationViewListener);

    void setAnnotation(@NonNull T annotation);

    void release();
}
