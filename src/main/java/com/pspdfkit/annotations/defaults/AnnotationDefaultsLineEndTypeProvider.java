package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;

import java.util.List;

/**
 * A provider of default line end types for a specific annotation type or tool.
 */
public interface AnnotationDefaultsLineEndTypeProvider extends AnnotationDefaultsProvider {

    /**
     * Gets the line end types to make available for the annotation type.
     * @return A {@link List} of {@link LineEndType}s.
     */
    @NonNull
    List<LineEndType> getAvailableLineEndTypes();

    /**
     * Gets the types of line end to set up as default.
     * The first entry in the {@link Pair} is the line end type for the start of the line, the second entry is the line end type at the end of the line.
     * @return A {@link Pair} of {@link LineEndType}.
     */
    @NonNull
    Pair<LineEndType, LineEndType> getDefaultLineEnds();

}
