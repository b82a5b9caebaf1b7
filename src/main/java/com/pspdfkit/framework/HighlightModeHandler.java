/*
 * Provides the highlight tool to the shared rect-based creation mode. Each annotation it creates
 * is a highlight on the base class's current page index with an empty rectangle list, and its
 * creation type is reported as highlight annotations.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;

public final class HighlightModeHandler extends AbstractRectsCreationMode {

    public HighlightModeHandler(@NonNull AnnotationHost annotationHost) {
        super(annotationHost);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.HIGHLIGHT;
    }

    @NonNull
    @Override
    protected BaseRectsAnnotation createAnnotation() {
        return new HighlightAnnotation(pageIndex, new ArrayList<>());
    }

    @NonNull
    @Override
    public AnnotationCreationType getType() {
        return AnnotationCreationType.HIGHLIGHT_ANNOTATIONS;
    }
}
