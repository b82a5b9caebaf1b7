// Stand-in for the PDF SDK's AnnotationEvents, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

/** An annotation change for undo: added, removed or updated, with the annotation. */
public final class AnnotationEvents {
    /** What happened to the annotation. */
    public enum Kind {
        ADDED,
        REMOVED,
        UPDATED
    }

    @NonNull public final Kind kind;
    @NonNull public final Annotation annotation;

    private AnnotationEvents(@NonNull Kind kind, @NonNull Annotation annotation) {
        this.kind = kind;
        this.annotation = annotation;
    }

    @NonNull
    public static AnnotationEvents forAdd(@NonNull Annotation annotation) {
        return new AnnotationEvents(Kind.ADDED, annotation);
    }

    @NonNull
    public static AnnotationEvents added(@NonNull Annotation annotation) {
        return new AnnotationEvents(Kind.ADDED, annotation);
    }

    @NonNull
    public static AnnotationEvents created(@NonNull Annotation annotation) {
        return new AnnotationEvents(Kind.ADDED, annotation);
    }

    @NonNull
    public static AnnotationEvents forRemoval(@NonNull Annotation annotation) {
        return new AnnotationEvents(Kind.REMOVED, annotation);
    }

    @NonNull
    public static AnnotationEvents removed(@NonNull Annotation annotation) {
        return new AnnotationEvents(Kind.REMOVED, annotation);
    }

    @NonNull
    public static AnnotationEvents fromAnnotation(@NonNull Annotation annotation) {
        return new AnnotationEvents(Kind.UPDATED, annotation);
    }
}
