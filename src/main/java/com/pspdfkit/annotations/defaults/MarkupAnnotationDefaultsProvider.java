package com.pspdfkit.annotations.defaults;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;

/**
 * Annotation values provider for inspector of Markup annotation types or tools.
 */
public class MarkupAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider, AnnotationDefaultsAlphaProvider {
    /**
     * Used with the stored tool to look up the default color.
     */
    @NonNull
    private final Context context;
    @NonNull
    private final AnnotationTool annotationTool;

    /**
     * Converts the type to its matching tool, so both constructors end up keyed by a tool.
     */
    public MarkupAnnotationDefaultsProvider(@NonNull Context context, @NonNull AnnotationType annotationType) {
        this(context, AnnotationTool.fromAnnotationType(annotationType));
    }

    public MarkupAnnotationDefaultsProvider(@NonNull Context context, @NonNull AnnotationTool annotationTool) {
        this.context = context;
        this.annotationTool = annotationTool;
    }

    /**
     * Markup uses the light palette instead of the main one used by ink and free text.
     */
    @NonNull
    @Override
    public int[] getAvailableColors() {
        return AnnotationUtils.paletteLight;
    }

    /**
     * Depends on the tool given at construction, so each markup type can have its own default.
     */
    @Override
    public int getDefaultColor() {
        return AnnotationUtils.getDefaultToolColor(context, annotationTool);
    }

    /**
     * Offers color, note and alpha only; there is no thickness for markup.
     */
    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.ANNOTATION_NOTE, AnnotationProperty.ANNOTATION_ALPHA);
    }

    /**
     * Gets the default alpha value for the annotation type.
     * @return A float value representing the default alpha.
     */
    @Override
    public float getDefaultAlpha() {
        return 1;
    }

    /**
     * Gets the minimum alpha value for the annotation type.
     * @return A float value representing the minimum alpha.
     */
    @Override
    public float getMinAlpha() {
        return 0;
    }

    /**
     * Gets the maximum alpha value for the annontation type.
     * @return A float value representing the maximum alpha.
     */
    @Override
    public float getMaxAlpha() {
        return 1;
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }
}
