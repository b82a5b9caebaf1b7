package com.pspdfkit.annotations.defaults;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * A provider of default annotation colors for a specific annotation type or tool.
 */
public interface AnnotationDefaultsColorProvider extends AnnotationDefaultsProvider {

    /**
     * Get the default annotation color value.
     * Should be equal to or the same color as an entry in the {@link #getAvailableColors()} result.
     *
     * @return The default color used by the annotation type or tool.
     */
    @ColorInt
    int getDefaultColor();

    /**
     * Get the annotation colors to make available for the annotation type.
     *
     * @return An array of colors.
     */
    @NonNull
    int[] getAvailableColors();
}
