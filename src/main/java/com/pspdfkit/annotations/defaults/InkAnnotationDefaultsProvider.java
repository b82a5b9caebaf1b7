package com.pspdfkit.annotations.defaults;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;

/**
 * Annotation values provider for inspector of Ink annotation and highlighter types or tools.
 */
public class InkAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider, AnnotationDefaultsAlphaProvider, AnnotationDefaultsThicknessProvider, AnnotationDefaultsPreviewProvider {
    /**
     * Protected so subclasses can resolve their own tool colors.
     */
    @NonNull
    protected final Context context;

    public InkAnnotationDefaultsProvider(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public int[] getAvailableColors() {
        return AnnotationUtils.palette;
    }

    /**
     * Always uses the INK tool color, including when this provider serves the highlighter.
     */
    @Override
    public int getDefaultColor() {
        return AnnotationUtils.getDefaultToolColor(context, AnnotationTool.INK);
    }

    /**
     * Includes ANNOTATION_NOTE, which has no value provider in this class.
     */
    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.THICKNESS, AnnotationProperty.ANNOTATION_NOTE, AnnotationProperty.ANNOTATION_ALPHA);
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

    /**
     * Thickness ranges from 1 to 40 with a default of 10, matching the free text values.
     */
    @Override
    public float getDefaultThickness() {
        return 10;
    }

    @Override
    public float getMinThickness() {
        return 1;
    }

    @Override
    public float getMaxThickness() {
        return 40;
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    /**
     * Turns on the preview for ink strokes.
     */
    @Override
    public boolean isPreviewEnabled() {
        return true;
    }
}
