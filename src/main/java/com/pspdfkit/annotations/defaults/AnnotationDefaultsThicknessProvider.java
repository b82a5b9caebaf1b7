package com.pspdfkit.annotations.defaults;

import androidx.annotation.FloatRange;

/**
 * A provider of default annotation thicknesses for a specific annotation type or tool.
 */
public interface AnnotationDefaultsThicknessProvider extends AnnotationDefaultsProvider {

    /**
     * Get the default thickness for the annotation.
     * @return A float value, the size in PDF user space.
     */
    @FloatRange(from = 1)
    float getDefaultThickness();

    /**
     * Get the minimum thickness used for the annotation.
     * @return A float value, the size in PDF user space, should be smaller than the default thickness.
     */
    @FloatRange(from = 1)
    float getMinThickness();

    /**
     * Get the maximum thickness used for the annotation.
     * @return A float value, the size in PDF user space, should be larger than the default thickness.
     */
    @FloatRange(from = 1)
    float getMaxThickness();

}
