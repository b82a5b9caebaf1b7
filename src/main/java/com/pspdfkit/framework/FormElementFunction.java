/*
 * Maps an annotation to its form element when the annotation is a widget, and to an empty Maybe
 * otherwise, for use in an RxJava flat-map.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.forms.FormElement;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.functions.Function;

public final class FormElementFunction implements Function<Annotation, MaybeSource<FormElement>> {
    final AnnotationToolState toolState;

    public FormElementFunction(AnnotationToolState toolState) {
        this.toolState = toolState;
    }

    @Override
    public MaybeSource<FormElement> apply(@NonNull Annotation newAnnotation) throws Exception {
        if (newAnnotation.getType() == AnnotationType.WIDGET) {
            // The type check guards the cast, and the form element is then fetched asynchronously.
            // Any other annotation type completes empty without an error.
            return ((WidgetAnnotation) newAnnotation).getFormElementAsync();
        } else {
            return Maybe.empty();
        }
    }
}
