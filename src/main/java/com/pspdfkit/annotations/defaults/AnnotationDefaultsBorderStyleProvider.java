package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;

/**
 * A provider of default border styles for a specific annotation or annotation tool.
 */
public interface AnnotationDefaultsBorderStyleProvider extends AnnotationDefaultsProvider {

    /**
     * Get the default border style preset.
     *
     * @return An instance of {@link BorderStylePreset} that should be set as the default.
     */
    @NonNull
    BorderStylePreset getDefaultBorderStylePreset();

    /**
     * Get the border style presets to make available for the annotation type.
     * @return An ordered list of {@link BorderStylePreset}s to choose from.
     */
    @NonNull
    List<BorderStylePreset> getBorderStylePresets();

}
