package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;

/**
 * A provider of default annotation note icon names for a specific annotation type or tool.
 */
public interface AnnotationDefaultsNoteIconProvider extends AnnotationDefaultsProvider {

    /**
     * Gets the default annotation note icon name.
     * Should be equal to or the same icon name as an entry in the {@link #getAvailableIconNames()} result.
     *
     * @return The default icon name used by the annotation note type or tool.
     */
    @NonNull
    String getDefaultIconName();

    /**
     * Gets the annotation note icon names to make available for the annotation note type.
     *
     * @return An array of icon names.
     */
    @NonNull
    String[] getAvailableIconNames();

}
