package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;

import java.util.EnumSet;

/**
 * Annotation values provider for inspector of FileAnnotation annotation type or tool.
 */
public class FileAnnotationDefaultsProvider implements AnnotationDefaultsProvider {


    /**
     * Only the note property is exposed; the type has no color, thickness or alpha controls.
     */
    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        return EnumSet.of(AnnotationProperty.ANNOTATION_NOTE);
    }

    /**
     * Does not force defaults, so the stored values of existing annotations are kept.
     */
    @Override
    public boolean forceDefaults() {
        return false;
    }
}
