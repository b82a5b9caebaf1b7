package com.pspdfkit.annotations.defaults;

import androidx.annotation.FloatRange;

/**
 * Interface for managing alpha values for different annotation types.
 */
public interface AnnotationDefaultsAlphaProvider extends AnnotationDefaultsProvider {

    /**
     * Gets the default alpha value for the annotation type.
     * @return A float value representing the default alpha.
     */
    @FloatRange(from = 0, to = 1)
    float getDefaultAlpha();

    /**
     * Gets the minimum alpha value for the annotation type.
     * @return A float value representing the minimum alpha.
     */
    @FloatRange(from = 0, to = 1)
    float getMinAlpha();

    /**
     * Gets the maximum alpha value for the annontation type.
     * @return A float value representing the maximum alpha.
     */
    @FloatRange(from = 0, to = 1)
    float getMaxAlpha();

}
