/*
 * Configures circle drawing on top of the shared line-creation mode. It reports the circle tool
 * and creation type, and builds shape options from the creation controller's current color, fill,
 * thickness, alpha, border style and dash array with the circle shape type. Resize guides are made
 * only when the configuration enables them.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/**
 * Creation mode handler for circle annotations.
 */
public final class CircleAnnotationModeHandler extends AbstractLineCreationMode {
    public CircleAnnotationModeHandler(@NonNull AnnotationHost annotationHost) {
        super(annotationHost);

        PdfConfiguration configuration = annotationHost.getConfiguration();
        if (configuration.getSelectedAnnotationResizeGuidesEnabled()) {
            resizeGuides = new ResizeGuides(configuration);
        }
    }

    @Override
    @NonNull
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.CIRCLE;
    }

    @Override
    @NonNull
    public AnnotationCreationType getAnnotationType() {
        return AnnotationCreationType.CIRCLE_ANNOTATIONS;
    }

    @Override
    @NonNull
    protected BaseShape createAnnotationOptions() {
        // The values are read from the controller each time options are built, so a settings
        // change affects shapes built afterwards.
        return new ShapeAnnotationOptions(creationController.getColor(),
                creationController.getFillColor(),
                creationController.getThickness(),
                creationController.getAlpha(),
                creationController.getBorderStyle(),
                creationController.getBorderDashArray(),
                ShapeAnnotationOptions.ShapeType.CIRCLE);
    }

    @NonNull
    @Override
    public String getName() {
        return "PSPDFKit.CircleAnnotations";
    }
}
