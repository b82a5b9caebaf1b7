/*
 * Line-annotation mode: it gives AbstractLineCreationMode the line tool, type and identifier, and
 * builds the line's shape properties from the host's current settings, line ends included.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class LineAnnotationCreationMode extends AbstractLineCreationMode {
    public LineAnnotationCreationMode(@NonNull AnnotationHost annotationHost) {
        super(annotationHost);
    }

    @Override
    @NonNull
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.LINE;
    }

    @Override
    @NonNull
    public final AnnotationCreationType getType() {
        return AnnotationCreationType.LINE_ANNOTATIONS;
    }

    @Override
    @NonNull
    protected final String getIdentifier() {
        return "PSPDFKit.LineAnnotations";
    }

    /**
     * Reads color, fill color, thickness, alpha, border style, dash array and line ends from the
     * host on each call, so the returned properties reflect the settings at that moment.
     */
    @Override
    @NonNull
    protected final BaseShape createProperties() {
        return new LineProperties(this.annotationHost.getColor(), this.annotationHost.getFillColor(), this.annotationHost.getThickness(), this.annotationHost.getAlpha(), this.annotationHost.getBorderStyle(), this.annotationHost.getBorderDashArray(), this.annotationHost.getLineEnds());
    }
}
