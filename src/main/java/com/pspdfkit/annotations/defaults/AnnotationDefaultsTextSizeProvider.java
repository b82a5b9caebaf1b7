package com.pspdfkit.annotations.defaults;

import androidx.annotation.FloatRange;

/**
 * A provider of default annotation text sizes for a specific annotation type or tool.
 */
public interface AnnotationDefaultsTextSizeProvider extends AnnotationDefaultsProvider {

    /**
     * Get the default annotation text size.
     * @return A float value of the default annotation text size.
     */
    @FloatRange(from = 1)
    float getDefaultTextSize();

    /**
     * Get the minimum annotation text size.
     * @return A float value of the minimum annotation text size, should be smaller than the default one.
     */
    @FloatRange(from = 1)
    float getMinTextSize();

    /**
     * Get the maximum annotation text size.
     * @return A float value of the maximum annotation text size, should be larger than the default one.
     */
    @FloatRange(from = 1)
    float getMaxTextSize();

}
