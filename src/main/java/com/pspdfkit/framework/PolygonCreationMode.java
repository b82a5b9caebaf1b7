/*
 * Polygon mode: it gives AbstractPathCreationMode the polygon tool, type and identifier. Its shape
 * properties come from the host's color, fill color, thickness, alpha, border style and dash
 * array, with no line ends.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class PolygonCreationMode extends AbstractPathCreationMode {
    public PolygonCreationMode(@NonNull AnnotationHost annotationHost) {
        super(annotationHost);
    }

    @Override
    @NonNull
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.POLYGON;
    }

    @Override
    @NonNull
    public final AnnotationCreationType getType() {
        return AnnotationCreationType.POLYGON_ANNOTATIONS;
    }

    @Override
    @NonNull
    public final String getIdentifier() {
        return "PSPDFKit.PolygonAnnotations";
    }

    /**
     * Each value is read from the host on every call, so new properties reflect the current
     * settings.
     */
    @Override
    @NonNull
    protected final PointShape createProperties() {
        return new BorderDrawer(this.annotationHost.getColor(), this.annotationHost.getFillColor(), this.annotationHost.getThickness(), this.annotationHost.getAlpha(), this.annotationHost.getBorderStyle(), this.annotationHost.getBorderDashArray());
    }
}
