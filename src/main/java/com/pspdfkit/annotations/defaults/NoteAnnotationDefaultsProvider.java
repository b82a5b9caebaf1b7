/*
 * Supplies note annotation defaults: a color from the blue palette that defaults to the NOTE tool
 * color resolved with the stored context, and the icon name "Note" with
 * AnnotationUtils.noteIconNames as the choices.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;

/**
 * Annotation values provider for inspector of Note annotation type or tool.
 */
public class NoteAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider, AnnotationDefaultsNoteIconProvider {
    @NonNull
    private final Context context;

    public NoteAnnotationDefaultsProvider(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public int[] getAvailableColors() {
        return AnnotationUtils.paletteBlue;
    }

    @Override
    public int getDefaultColor() {
        return AnnotationUtils.getDefaultToolColor(context, AnnotationTool.NOTE);
    }

    @Override
    @NonNull
    public String getDefaultIconName() {
        // Per the interface contract this name should appear in getAvailableIconNames().
        return "Note";
    }

    @NonNull
    @Override
    public String[] getAvailableIconNames() {
        return AnnotationUtils.noteIconNames;
    }

    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Returns an empty set, so no property is reported as supported even though color and icon
        // defaults are still supplied.
        return EnumSet.noneOf(AnnotationProperty.class);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }
}
