/*
 * Annotation view that shows a list of annotations; its layout covers the union of their bounding
 * boxes.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

import java.util.List;

public interface MultiAnnotationView<T extends Annotation> extends AnnotationView<T> {
    @NonNull
    List<T> getAnnotations();
}
