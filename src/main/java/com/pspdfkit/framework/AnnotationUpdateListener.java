/*
 * Callback that receives an annotation together with a flag telling whether it was modified.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

public interface AnnotationUpdateListener {
    void onAnnotationUpdated(@NonNull Annotation annotation, boolean isModified);
}
