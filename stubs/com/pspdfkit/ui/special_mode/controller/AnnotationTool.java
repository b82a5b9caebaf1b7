// Stand-in for the PDF SDK's AnnotationTool, which is not served: only the members the tree calls.
package com.pspdfkit.ui.special_mode.controller;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;

/** The tools of the annotation creation mode, each making one annotation type. */
public enum AnnotationTool {
    NONE(AnnotationType.NONE),
    HIGHLIGHT(AnnotationType.HIGHLIGHT),
    STRIKEOUT(AnnotationType.STRIKEOUT),
    UNDERLINE(AnnotationType.UNDERLINE),
    SQUIGGLY(AnnotationType.SQUIGGLY),
    FREETEXT(AnnotationType.FREETEXT),
    FREETEXT_CALLOUT(AnnotationType.FREETEXT),
    INK(AnnotationType.INK),
    ERASER(AnnotationType.NONE),
    NOTE(AnnotationType.NOTE),
    LINE(AnnotationType.LINE),
    SQUARE(AnnotationType.SQUARE),
    CIRCLE(AnnotationType.CIRCLE),
    POLYGON(AnnotationType.POLYGON),
    POLYLINE(AnnotationType.POLYLINE),
    STAMP(AnnotationType.STAMP),
    IMAGE(AnnotationType.STAMP),
    REDACTION(AnnotationType.REDACT);

    @NonNull private final AnnotationType annotationType;

    AnnotationTool(@NonNull AnnotationType annotationType) {
        this.annotationType = annotationType;
    }

    /** The annotation type this tool creates; NONE for tools that create none (eraser). */
    @NonNull
    public AnnotationType toAnnotationType() {
        return annotationType;
    }

    /** The plain tool for a type (the first tool creating it), or NONE. */
    @NonNull
    public static AnnotationTool fromAnnotationType(@NonNull AnnotationType annotationType) {
        for (AnnotationTool tool : values()) {
            if (tool != NONE && tool != ERASER && tool.annotationType == annotationType) {
                return tool;
            }
        }
        return NONE;
    }
}
