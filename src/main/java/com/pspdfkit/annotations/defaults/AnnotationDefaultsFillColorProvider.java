package com.pspdfkit.annotations.defaults;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * A provider of default annotation fill colors for a specific annotation type or tool.
 */
public interface AnnotationDefaultsFillColorProvider extends AnnotationDefaultsProvider {

    /**
     * Get the default annotation fill color value.
     * Should be equal to or the same color as an entry in the {@link #getAvailableFillColors()} result.
     *
     * @return The default fill color used by the annotation type or tool.
     */
    @ColorInt
    int getDefaultFillColor();

    /**
     * Get the annotation fill colors to make available for the annotation type.
     *
     * @return An array of fill colors.
     */
    @NonNull
    int[] getAvailableFillColors();
}
