/*
 * Fixed thickness values for the eraser, in PDF user space: default and minimum both 10, maximum
 * 40.
 */
package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;

import java.util.EnumSet;

/**
 * Thickness values provider for the eraser tool.
 */
public class EraserDefaultsProvider implements AnnotationDefaultsThicknessProvider {
    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // An empty set, so no property, not even thickness, is listed as supported.
        return EnumSet.noneOf(AnnotationProperty.class);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @Override
    public float getDefaultThickness() {
        return 10;
    }

    @Override
    public float getMinThickness() {
        return 10;
    }

    @Override
    public float getMaxThickness() {
        return 40;
    }
}
