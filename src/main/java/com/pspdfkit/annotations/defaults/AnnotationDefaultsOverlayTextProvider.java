package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;

/**
 * Interface for managing default overlay values for different annotation stamp types.
 *
 */
public interface AnnotationDefaultsOverlayTextProvider extends AnnotationDefaultsProvider {

    /**
     * Get the default settings for the overlay text.
     *
     * @return Default overlay text.
     */
    @NonNull
    String getDefaultOverlayText();

}
