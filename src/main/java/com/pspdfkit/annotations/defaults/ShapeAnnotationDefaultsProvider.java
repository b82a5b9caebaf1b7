/*
 * Extends the ink defaults with a border style and a fill color for one shape tool chosen at
 * construction. The default fill color is looked up for that tool. The border-style presets are
 * built lazily on the first request and then cached. The solid preset is held in a field so that
 * the default preset is the very object placed first in the list.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * A default implementation of {@link AnnotationDefaultsProvider} used to automatically provide default
 * properties for shape annotations.
 */
public class ShapeAnnotationDefaultsProvider extends InkAnnotationDefaultsProvider
        implements AnnotationDefaultsBorderStyleProvider, AnnotationDefaultsFillColorProvider {

    @NonNull
    private final AnnotationTool tool;

    /**
     * Null until getBorderStylePresets first runs; after that it holds five presets.
     */
    @Nullable
    private List<BorderStylePreset> borderStylePresets;

    @NonNull
    private BorderStylePreset defaultBorderStylePreset = new BorderStylePreset(BorderStyle.SOLID);

    /**
     * Creates a new {@link ShapeAnnotationDefaultsProvider} for a {@link android.content.Context} and an
     * {@link com.pspdfkit.annotations.AnnotationType}.
     *
     * @param context an Android context.
     * @param annotationType annotation type.
     */
    public ShapeAnnotationDefaultsProvider(@NonNull Context context, @NonNull AnnotationType annotationType) {
        // Maps the annotation type to its tool and delegates to the tool constructor.
        this(context, AnnotationTool.fromAnnotationType(annotationType));
    }

    public ShapeAnnotationDefaultsProvider(@NonNull Context context, @NonNull AnnotationTool annotationTool) {
        // Only the context goes to the superclass; the tool is stored here and read by
        // getDefaultFillColor.
        super(context);
        this.tool = annotationTool;
    }

    @Override
    public int getDefaultFillColor() {
        return AnnotationUtils.getToolColor(tool);
    }

    @NonNull
    @Override
    public int[] getAvailableFillColors() {
        return AnnotationUtils.paletteWithBlank;
    }

    @NonNull
    @Override
    public List<BorderStylePreset> getBorderStylePresets() {
        // Built once per instance; later calls reuse the same list.
        if (borderStylePresets == null) {
            borderStylePresets = new ArrayList<>(5);
            // Adding the default preset itself, not a copy, keeps the first entry identical to
            // what getDefaultBorderStylePreset returns.
            borderStylePresets.add(defaultBorderStylePreset);
            // The other four presets are dashed, each with a different two-number list, for
            // example 1,1 versus 6,6.
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(1, 1)));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(1, 3)));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(3, 3)));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(6, 6)));
        }
        // Callers get a read-only view, so the cached list cannot be changed from outside.
        return Collections.unmodifiableList(borderStylePresets);
    }

    @NonNull
    @Override
    public BorderStylePreset getDefaultBorderStylePreset() {
        return defaultBorderStylePreset;
    }

    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Like the other providers, this returns a fresh set on each call.
        return EnumSet.of(
                AnnotationProperty.COLOR, AnnotationProperty.THICKNESS,
                AnnotationProperty.BORDER_STYLE, AnnotationProperty.FILL_COLOR,
                AnnotationProperty.ANNOTATION_NOTE, AnnotationProperty.ANNOTATION_ALPHA);
    }
}
