/*
 * Polyline mode: it gives AbstractPathCreationMode the polyline tool, type and identifier, and its
 * properties add the host's line ends to the shared shape settings.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class PolylineCreationMode extends AbstractPathCreationMode {
    public PolylineCreationMode(@NonNull AnnotationHost annotationHost) {
        super(annotationHost);
    }

    @Override
    @NonNull
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.POLYLINE;
    }

    @Override
    @NonNull
    public final AnnotationCreationType getType() {
        return AnnotationCreationType.POLYLINE_ANNOTATIONS;
    }

    @Override
    @NonNull
    public final String getIdentifier() {
        return "PSPDFKit.PolylineAnnotations";
    }

    /**
     * Rebuilds when the base rule asks for it, when no properties exist yet, or when the host's
     * line ends differ from the stored ones. The null check short-circuits before the cast, which
     * relies on currentProperties having come from createProperties below.
     */
    @Override
    protected final boolean shouldRebuildProperties() {
        BaseShape baseShape;
        return super.shouldRebuildProperties() || (baseShape = this.currentProperties) == null || !((PolylineProperties) baseShape).getLineEnds().equals(this.annotationHost.getLineEnds());
    }

    @Override
    @NonNull
    protected final PointShape createProperties() {
        return new PolylineProperties(this.annotationHost.getColor(), this.annotationHost.getFillColor(), this.annotationHost.getThickness(), this.annotationHost.getAlpha(), this.annotationHost.getBorderStyle(), this.annotationHost.getBorderDashArray(), this.annotationHost.getLineEnds());
    }
}
