package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.fonts.Font;

import java.util.List;

/**
 * A provider of default annotation font for FreeText annotation type or tool.
 */
public interface AnnotationDefaultsFontProvider extends AnnotationDefaultsProvider {

    /**
     * Get the default font used by the annotation.
     * Should be equal to an entry in the {@link #getAvailableFonts()} result.
     *
     * @return The default {@link Font} used by the annotation type or tool.
     */
    @NonNull
    Font getDefaultFont();

    /**
     * Get the fonts to make available for the annotation type.
     * @return A list of {@link Font} instances.
     */
    List<Font> getAvailableFonts();

}
