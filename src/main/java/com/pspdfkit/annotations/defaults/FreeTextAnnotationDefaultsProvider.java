/*
 * Supplies inspector defaults for free-text annotations from one object that implements nine
 * provider interfaces. Colors, palettes and fonts are looked up from AnnotationUtils and the font
 * manager on each call. The line-end and border-style lists are built on first request, cached in
 * fields and handed out as read-only views. Text size, thickness and alpha ranges are constants.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.framework.Analytics;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Annotation values provider for inspector of FreeText annotation type or tool.
 */
public class FreeTextAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider, AnnotationDefaultsFillColorProvider, AnnotationDefaultsFontProvider, AnnotationDefaultsAlphaProvider, AnnotationDefaultsPreviewProvider, AnnotationDefaultsBorderStyleProvider, AnnotationDefaultsTextSizeProvider, AnnotationDefaultsThicknessProvider, AnnotationDefaultsLineEndTypeProvider {
    @NonNull
    private final Context context;
    /**
     * Border style NONE by default, so new free-text annotations start without a border.
     */
    @NonNull
    private BorderStylePreset defaultBorderStylePreset = new BorderStylePreset(BorderStyle.NONE);
    /**
     * No line end at either end by default; the same Pair is returned on every call.
     */
    @NonNull
    private Pair<LineEndType, LineEndType> defaultLineEnds = new Pair<>(LineEndType.NONE, LineEndType.NONE);
    /**
     * Null until getAvailableLineEndTypes first runs, then holds the ten end types for later
     * calls.
     */
    @Nullable
    private ArrayList<LineEndType> lineEndTypes;
    @Nullable
    private List<BorderStylePreset> borderStylePresets;

    public FreeTextAnnotationDefaultsProvider(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public int[] getAvailableColors() {
        return AnnotationUtils.palette;
    }

    @NonNull
    @Override
    public int[] getAvailableFillColors() {
        return AnnotationUtils.paletteWithBlank;
    }

    @Override
    public List<Font> getAvailableFonts() {
        // Queried from the font manager on each call, so it reflects the fonts the manager holds
        // at that moment.
        return Analytics.getFontManager().getAvailableFonts();
    }

    @NonNull
    @Override
    public List<LineEndType> getAvailableLineEndTypes() {
        // Built once; later calls reuse the cached list, so every caller sees the same order, NONE
        // first and SLASH last.
        if (lineEndTypes == null) {
            lineEndTypes = new ArrayList<>(10);
            lineEndTypes.add(LineEndType.NONE);
            lineEndTypes.add(LineEndType.SQUARE);
            lineEndTypes.add(LineEndType.CIRCLE);
            lineEndTypes.add(LineEndType.DIAMOND);
            lineEndTypes.add(LineEndType.OPEN_ARROW);
            lineEndTypes.add(LineEndType.CLOSED_ARROW);
            lineEndTypes.add(LineEndType.BUTT);
            lineEndTypes.add(LineEndType.REVERSE_OPEN_ARROW);
            lineEndTypes.add(LineEndType.REVERSE_CLOSED_ARROW);
            lineEndTypes.add(LineEndType.SLASH);
        }
        // Wrapped on each call so callers cannot change the cached list through the returned
        // value.
        return Collections.unmodifiableList(lineEndTypes);
    }

    @NonNull
    @Override
    public List<BorderStylePreset> getBorderStylePresets() {
        if (borderStylePresets == null) {
            borderStylePresets = new ArrayList<>(5);
            // Adding the field itself keeps getDefaultBorderStylePreset() identical to element 0
            // of this list.
            borderStylePresets.add(defaultBorderStylePreset);
            borderStylePresets.add(new BorderStylePreset(BorderStyle.SOLID));
            // Four dashed presets follow, with dash patterns 1,1 then 1,3 then 3,3 then 6,6; the
            // finished list has six entries.
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(1, 1)));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(1, 3)));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(3, 3)));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(6, 6)));
        }

        return Collections.unmodifiableList(borderStylePresets);
    }

    @NonNull
    @Override
    public BorderStylePreset getDefaultBorderStylePreset() {
        return defaultBorderStylePreset;
    }

    @Override
    public int getDefaultColor() {
        // Looked up for the FREETEXT tool with the stored context; the value is not cached here.
        return AnnotationUtils.getDefaultToolColor(context, AnnotationTool.FREETEXT);
    }

    @Override
    public int getDefaultFillColor() {
        // Unlike the stroke color, the fill default comes from the tool-color lookup without a
        // context.
        return AnnotationUtils.getToolColor(AnnotationTool.FREETEXT);
    }

    @Override
    @NonNull
    public Font getDefaultFont() {
        // Prefers a font named Roboto; a null result means the manager has no font by that name.
        final Font defaultFont = Analytics.getFontManager().getFontByName("Roboto");

        if (defaultFont != null) {
            return defaultFont;
        }
        // Falls back to the first available font, which needs a non-empty list; get(0) on an empty
        // list throws IndexOutOfBoundsException.
        return Analytics.getFontManager().getAvailableFonts().get(0);
    }

    @NonNull
    @Override
    public Pair<LineEndType, LineEndType> getDefaultLineEnds() {
        return defaultLineEnds;
    }

    /**
     * Gets the default alpha value for the annotation type.
     *
     * @return A float value representing the default alpha.
     */
    @Override
    public float getDefaultAlpha() {
        return 1;
    }

    @Override
    public float getDefaultTextSize() {
        return 16;
    }

    @Override
    public float getDefaultThickness() {
        return 10;
    }

    @NonNull
    @Override
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Eight properties including FONT; LINE_ENDS_FILL_COLOR, ANNOTATION_NOTE, OUTLINE_COLOR
        // and the overlay-text properties are left out.
        return EnumSet.of(
            AnnotationProperty.COLOR,
            AnnotationProperty.FILL_COLOR,
            AnnotationProperty.TEXT_SIZE,
            AnnotationProperty.ANNOTATION_ALPHA,
            AnnotationProperty.THICKNESS,
            AnnotationProperty.BORDER_STYLE,
            AnnotationProperty.LINE_ENDS,
            AnnotationProperty.FONT);
    }

    /**
     * Gets the maximum alpha value for the annontation type.
     *
     * @return A float value representing the maximum alpha.
     */
    @Override
    public float getMaxAlpha() {
        return 1;
    }

    @Override
    public float getMaxTextSize() {
        return 60;
    }

    @Override
    public float getMaxThickness() {
        return 40;
    }

    /**
     * Gets the minimum alpha value for the annotation type.
     *
     * @return A float value representing the minimum alpha.
     */
    @Override
    public float getMinAlpha() {
        return 0;
    }

    @Override
    public float getMinTextSize() {
        return 10;
    }

    @Override
    public float getMinThickness() {
        // Thickness can go down to 1, unlike the eraser's minimum of 10.
        return 1;
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }
}
