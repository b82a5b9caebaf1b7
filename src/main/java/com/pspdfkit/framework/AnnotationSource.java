package com.pspdfkit.framework;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

import io.reactivex.Completable;
import io.reactivex.Maybe;

/**
 * Source of annotations for document pages.
 */
public interface AnnotationSource {

    /**
     * @return Whether this source has pending annotations.
     */
    boolean hasPendingAnnotations();

    /**
     * @param page Index of the page.
     * @return The annotation of the given page, if any.
     */
    @NonNull
    Maybe<Annotation> getAnnotation(int page);

    /**
     * @param page     Index of the page.
     * @param clickPDF Position in PDF coordinates.
     * @return The annotation at the given position of the page, if any.
     */
    @NonNull
    Maybe<Annotation> getAnnotationAt(int page, @NonNull PointF clickPDF);

    /**
     * @param annotation Annotation to be added.
     * @return A completable adding the annotation.
     */
    @NonNull
    Completable addAnnotation(@NonNull Annotation annotation);

    /**
     * @param annotation Annotation to be removed.
     * @return A completable removing the annotation.
     */
    @NonNull
    Completable removeAnnotation(@NonNull Annotation annotation);

}
