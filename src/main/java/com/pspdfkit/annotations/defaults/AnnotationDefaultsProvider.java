package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;

import java.util.EnumSet;

/**
 * A provider of default values for a specific annotation type or tool.
 */
public interface AnnotationDefaultsProvider {

    /**
     * Whether the annotation values should be forced to the defaults.
     * @return {@code true} to force the default values, {@code false} otherwise.
     */
    boolean forceDefaults();

    /**
     * Get the set of annotation properties that are supported.
     * Can be used to configure the annotation inspector to not display options for non-supported properties.
     *
     * @return The set of supported annotation properties.
     */
    @NonNull
    EnumSet<AnnotationProperty> getSupportedProperties();

}
