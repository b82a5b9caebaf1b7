/*
 * Turns an AnnotationParcel back into a live Annotation of the held internal document, for use as
 * an RxJava flat-map function.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.functions.Function;

public final class AnnotationParcelFunction implements Function<AnnotationParcel, MaybeSource<Annotation>> {
    final AnnotationToolState toolState;
    final InternalDocument document;

    public AnnotationParcelFunction(AnnotationToolState toolState, InternalDocument document) {
        this.toolState = toolState;
        this.document = document;
    }

    @Override
    public MaybeSource<Annotation> apply(@NonNull AnnotationParcel annotationParcel) throws Exception {
        final InternalDocument document = this.document;
        // A null document yields an empty Maybe, so the stream completes without an item instead
        // of failing.
        if (document == null) {
            return Maybe.empty();
        }
        return annotationParcel.getAnnotation(document);
    }
}
