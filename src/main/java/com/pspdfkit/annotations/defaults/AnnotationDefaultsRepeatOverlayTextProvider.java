package com.pspdfkit.annotations.defaults;

/**
 * Interface for managing default overlay values for different annotation stamp types.
 *
 */
public interface AnnotationDefaultsRepeatOverlayTextProvider extends AnnotationDefaultsProvider {

    /**
     * Get the default settings for the overlay repeat property.
     *
     * @return Default repetition behavior for the overlay text.
     */
    boolean getDefaultRepeatOverlayTextSetting();

}
