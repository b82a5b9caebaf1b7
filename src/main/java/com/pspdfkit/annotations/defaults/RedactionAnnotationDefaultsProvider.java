/*
 * Supplies default properties for the redaction tool, mostly as fixed values. The color and
 * outline defaults come from the context-dependent tool color lookup, and the fill default comes
 * from the tool color lookup without a context. The palettes, overlay text, repeat setting,
 * preview flag and supported-property set are constants. Each getter computes its value when
 * called, and the only state is the context kept from construction.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.framework.Preconditions2;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;

/**
 * A default implementation of {@link AnnotationDefaultsProvider} used to automatically provide default
 * properties for redaction annotations.
 */
public class RedactionAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider,
        AnnotationDefaultsFillColorProvider, AnnotationDefaultsOutlineColorProvider,
        AnnotationDefaultsOverlayTextProvider, AnnotationDefaultsPreviewProvider,
        AnnotationDefaultsRepeatOverlayTextProvider {

    @NonNull
    private final Context context;

    public RedactionAnnotationDefaultsProvider(@NonNull Context context) {
        // Rejects a null context at construction, because the color and outline getters later pass
        // it to the tool color lookup.
        Preconditions2.checkArgumentNotNull(context, "context");
        this.context = context;
    }

    @Override
    public int getDefaultColor() {
        return AnnotationUtils.getDefaultToolColor(context, AnnotationTool.REDACTION);
    }

    @NonNull
    @Override
    public int[] getAvailableColors() {
        return AnnotationUtils.palette;
    }

    @Override
    public int getDefaultFillColor() {
        // Unlike the color and outline defaults, the fill default is looked up without the
        // context.
        return AnnotationUtils.getToolColor(AnnotationTool.REDACTION);
    }

    @NonNull
    @Override
    public int[] getAvailableFillColors() {
        // Fills offer paletteWithBlank, whereas the color and outline getters offer palette.
        return AnnotationUtils.paletteWithBlank;
    }

    @Override
    public int getDefaultOutlineColor() {
        return AnnotationUtils.getDefaultToolColor(context, AnnotationTool.REDACTION);
    }

    @NonNull
    @Override
    public int[] getAvailableOutlineColors() {
        return AnnotationUtils.palette;
    }

    @Override
    public boolean getDefaultRepeatOverlayTextSetting() {
        return false;
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // A new set is built on each call, so a caller may change the returned set without
        // affecting later calls.
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.FILL_COLOR,
                AnnotationProperty.OUTLINE_COLOR, AnnotationProperty.REPEAT_OVERLAY_TEXT,
                AnnotationProperty.OVERLAY_TEXT, AnnotationProperty.ANNOTATION_NOTE);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @NonNull
    @Override
    public String getDefaultOverlayText() {
        return "";
    }
}
