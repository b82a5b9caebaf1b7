/*
 * Builds the views of an annotation property inspector, one view per editable property such as
 * color, thickness, text size, border style, line ends, opacity, overlay text or font. Every
 * create method takes a defaults provider describing the allowed values, the current value and a
 * listener. It returns null when the provider is null or offers nothing to choose from. Otherwise
 * it builds the matching view, titles it with a localized string from ResourceStrings where the
 * view takes a title, and gives it a fixed view id. The color methods first pass the palette and
 * the current color through checkSupportedColors, which throws instead of returning null.
 */
package com.pspdfkit.framework;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsAlphaProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsBorderStyleProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsFillColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsFontProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsLineEndTypeProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsOutlineColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsOverlayTextProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsRepeatOverlayTextProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsTextSizeProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsThicknessProvider;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView;
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;
import com.pspdfkit.ui.inspector.views.TextInputInspectorView;
import com.pspdfkit.ui.inspector.views.TogglePickerInspectorView;

import java.util.List;

public class AnnotationInspectorFactory {
    /**
     * Context used both for the localized titles and to construct every inspector view; fixed at
     * construction.
     */
    @NonNull
    final Context context;
    /**
     * Stored at construction and never reassigned.
     */
    @NonNull
    final AnnotationPreferencesManager preferencesManager;
    /**
     * Public, so callers holding the factory can reach the same defaults manager it was built
     * with.
     */
    @NonNull
    public final AnnotationDefaultsManager defaultsManager;

    /**
     * All three collaborators are final and set only here, so one factory stays bound to one
     * context for its whole life.
     */
    public AnnotationInspectorFactory(@NonNull Context context,
                                      @NonNull AnnotationPreferencesManager preferencesManager,
                                      @NonNull AnnotationDefaultsManager defaultsManager) {
        this.context = context;
        this.preferencesManager = preferencesManager;
        this.defaultsManager = defaultsManager;
    }

    /**
     * The forText flag only switches the title between the text color string and the plain color
     * string; palette, id and behavior are otherwise the same.
     */
    @Nullable
    protected final PropertyInspectorView createColorPicker(@Nullable AnnotationDefaultsColorProvider provider,
                                                            @ColorInt int currentColor,
                                                            boolean forText, @Nullable ColorPickerInspectorView.ColorPickerListener listener) {
        // A null provider, a null palette and an empty palette all yield null rather than an empty
        // picker, so callers must skip a null result.
        if (provider == null || !hasAvailableColors(provider)) return null;

        // Check if supported.
        checkSupportedColors(currentColor, provider.getAvailableColors());

        // Titles are resolved on each call, so they follow the context's current locale.
        String title = forText ? ResourceStrings.getString(context, R.string.pspdf__edit_menu_text_color, null) : ResourceStrings.getString(context, R.string.pspdf__edit_menu_color, null);
        ColorPickerInspectorView inspectorView = new ColorPickerInspectorView(context,
                title,
                provider.getAvailableColors(),
                currentColor,
                listener);
        // Shares its id with the view from createColorDetailPicker.
        inspectorView.setId(R.id.pspdf__annotation_inspector_view_foreground_color_picker);
        return inspectorView;
    }

    /**
     * Reads the same fill palette as createFillColorPicker; only the title string and the view id
     * differ.
     */
    @Nullable
    protected final PropertyInspectorView createLineEndFillColorPicker(@Nullable AnnotationDefaultsFillColorProvider provider,
                                                                       @ColorInt int currentFillColor,
                                                                       @Nullable ColorPickerInspectorView.ColorPickerListener listener) {
        // The provider getter is called up to three times here and again below, so the provider is
        // expected to return the same array each time.
        if (provider == null || provider.getAvailableFillColors() == null || provider.getAvailableFillColors().length == 0)
            return null;

        // Check if supported.
        checkSupportedColors(currentFillColor, provider.getAvailableFillColors());

        // The picker receives the provider's palette array as returned, with no copy made here.
        ColorPickerInspectorView inspectorView = new ColorPickerInspectorView(context,
                ResourceStrings.getString(context, R.string.pspdf__picker_line_ends_fill_color, null),
                provider.getAvailableFillColors(),
                currentFillColor,
                listener);
        inspectorView.setId(R.id.pspdf__annotation_inspector_view_line_end_fill_color_picker);
        return inspectorView;
    }

    @Nullable
    protected final PropertyInspectorView createFillColorPicker(@Nullable AnnotationDefaultsFillColorProvider provider,
                                                                @ColorInt int currentFillColor,
                                                                @Nullable ColorPickerInspectorView.ColorPickerListener listener) {
        // Same guard as the line-end fill picker: a null or zero-length fill palette means no
        // view.
        if (provider == null || provider.getAvailableFillColors() == null || provider.getAvailableFillColors().length == 0)
            return null;

        // Check if supported.
        checkSupportedColors(currentFillColor, provider.getAvailableFillColors());

        ColorPickerInspectorView inspectorView = new ColorPickerInspectorView(context,
                ResourceStrings.getString(context, R.string.pspdf__edit_menu_fill_color, null),
                provider.getAvailableFillColors(),
                currentFillColor,
                listener);
        inspectorView.setId(R.id.pspdf__annotation_inspector_view_fill_color_picker);
        return inspectorView;
    }

    /**
     * Uses the outline palette, which is separate from the foreground and fill palettes of the
     * other color pickers.
     */
    @Nullable
    protected final PropertyInspectorView createOutlineColorPicker(@Nullable AnnotationDefaultsOutlineColorProvider provider,
                                                                   @ColorInt int currentOutlineColor,
                                                                   @Nullable ColorPickerInspectorView.ColorPickerListener listener) {
        // A null or zero-length outline palette means no outline picker is built.
        if (provider == null || provider.getAvailableOutlineColors() == null || provider.getAvailableOutlineColors().length == 0)
            return null;

        // Check if supported.
        checkSupportedColors(currentOutlineColor, provider.getAvailableOutlineColors());

        ColorPickerInspectorView inspectorView = new ColorPickerInspectorView(context,
                ResourceStrings.getString(context, R.string.pspdf__edit_menu_outline_color, null),
                provider.getAvailableOutlineColors(),
                currentOutlineColor,
                listener);
        inspectorView.setId(R.id.pspdf__annotation_inspector_view_outline_color_picker);
        return inspectorView;
    }

    /**
     * Only the provider's presence is checked; unlike the color pickers, this provider supplies no
     * allowed values.
     */
    @Nullable
    protected final PropertyInspectorView createOverlayTextPicker(@Nullable AnnotationDefaultsOverlayTextProvider provider,
                                                                  @Nullable String currentOverlayText,
                                                                  @Nullable TextInputInspectorView.TextInputListener listener) {
        if (provider == null) return null;

        // A null current text is replaced by an empty string so the text input never receives
        // null.
        if (currentOverlayText == null) currentOverlayText = "";

        TextInputInspectorView inspectorView = new TextInputInspectorView(context,
                ResourceStrings.getString(context, R.string.pspdf__edit_menu_overlay_text, null),
                currentOverlayText,
                listener);
        inspectorView.setId(R.id.pspdf__annotation_inspector_view_overlay_text_picker);
        return inspectorView;
    }

    /**
     * Like the overlay text picker, the provider is only a presence switch; the toggle starts from
     * currentOverlayRepeat.
     */
    @Nullable
    protected final PropertyInspectorView createRepeatOverlayTextPicker(@Nullable AnnotationDefaultsRepeatOverlayTextProvider provider,
                                                                        final boolean currentOverlayRepeat,
                                                                        @Nullable TogglePickerInspectorView.TogglePickerListener listener) {
        if (provider == null) return null;

        TogglePickerInspectorView inspectorView = new TogglePickerInspectorView(context,
                ResourceStrings.getString(context, R.string.pspdf__edit_menu_repeat_overlay_text, null),
                "",
                "",
                currentOverlayRepeat,
                listener);
        inspectorView.setId(R.id.pspdf__annotation_inspector_view_repeat_overlay_text_picker);
        return inspectorView;
    }

    /**
     * Builds an integer slider between the provider's min and max thickness, labeled with the
     * points unit string.
     */
    @Nullable
    protected final PropertyInspectorView createThicknessPicker(@Nullable AnnotationDefaultsThicknessProvider provider,
                                                                final @FloatRange(from = 1.0) float currentThickness,
                                                                @Nullable SliderPickerInspectorView.SliderPickerListener listener) {
        // Returns null when the range is empty or inverted, for example min 5 and max 5, since a
        // slider would have no room to move.
        if (provider == null || (provider.getMinThickness() >= provider.getMaxThickness()))
            return null;

        // All three values are truncated by int casts, so min 1.5, max 20.9 and current 4.9 become
        // a slider from 1 to 20 starting at 4.
        SliderPickerInspectorView inspectorView = new SliderPickerInspectorView(context,
                ResourceStrings.getString(context, R.string.pspdf__picker_thickness, null),
                ResourceStrings.getString(context, R.string.pspdf__unit_pt, null),
                (int) provider.getMinThickness(),
                (int) provider.getMaxThickness(),
                (int) currentThickness,
                listener);
        inspectorView.setId(R.id.pspdf__annotation_inspector_view_thickness_picker);
        return inspectorView;
    }

    /**
     * Same slider as the thickness picker, but bounded by the provider's text size range and
     * titled with the size string.
     */
    @Nullable
    protected final PropertyInspectorView createTextSizePicker(@Nullable AnnotationDefaultsTextSizeProvider provider,
                                                               final @FloatRange(from = 1.0) float currentTextSize,
                                                               @Nullable SliderPickerInspectorView.SliderPickerListener listener) {
        // Equal or inverted text size bounds yield null.
        if (provider == null || (provider.getMinTextSize() >= provider.getMaxTextSize())) return null;

        SliderPickerInspectorView inspectorView = new SliderPickerInspectorView(context,
                ResourceStrings.getString(context, R.string.pspdf__size, null),
                ResourceStrings.getString(context, R.string.pspdf__unit_pt, null),
                (int) provider.getMinTextSize(),
                (int) provider.getMaxTextSize(),
                (int) currentTextSize,
                listener);
        inspectorView.setId(R.id.pspdf__annotation_inspector_view_text_size_picker);
        return inspectorView;
    }

    /**
     * Selects the preset matching both the current border style and dash array, then hands all
     * presets to the picker with that one selected.
     */
    @Nullable
    protected final PropertyInspectorView createBorderStylePicker(@Nullable AnnotationDefaultsBorderStyleProvider provider,
                                                                  @NonNull BorderStyle currentBorderStyle,
                                                                  @Nullable List<Integer> currentDashArray,
                                                                  @Nullable BorderStylePickerInspectorView.BorderStylePickerListener listener) {
        // A null or empty preset list yields null, which also guarantees get(0) below has an
        // element.
        if (provider == null || provider.getBorderStylePresets() == null || provider.getBorderStylePresets().isEmpty())
            return null;

        // Read once here so the fallback and the loop work on the same list.
        final List<BorderStylePreset> borderStylePresets = provider.getBorderStylePresets();

        // Find the current preset, falling back to the first one.
        BorderStylePreset currentPreset = borderStylePresets.get(0);
        // The first preset in list order that matches wins; with no match the first preset stays
        // selected.
        for (BorderStylePreset preset : borderStylePresets) {
            // Presets with a different border style are skipped before their dash arrays are
            // compared.
            if (preset.getBorderStyle() != currentBorderStyle) continue;
            // The identity test covers both arrays being null; otherwise equals compares contents.
            // For example, a current array of 4 and 2 matches a preset whose array holds 4 and 2,
            // but a null current array never matches a preset with a non-null array, because
            // equals(null) is false.
            if (currentDashArray == preset.getDashArray() || (preset.getDashArray() != null && preset.getDashArray().equals(currentDashArray))) {
                currentPreset = preset;
                break;
            }
        }

        BorderStylePickerInspectorView inspectorView = new BorderStylePickerInspectorView(context,
                ResourceStrings.getString(context, R.string.pspdf__picker_line_style, null),
                borderStylePresets,
                currentPreset,
                listener);
        inspectorView.setId(R.id.pspdf__annotation_inspector_view_border_style_picker);
        return inspectorView;
    }

    /**
     * Builds the detail variant of the color picker, with the same null and palette guards as
     * createColorPicker, and attaches the listener through a setter instead of the constructor.
     */
    @Nullable
    protected final PropertyInspectorView createColorDetailPicker(@Nullable AnnotationDefaultsColorProvider provider,
                                                                  @ColorInt int currentColor,
                                                                  @NonNull final ColorPickerInspectorDetailView.ColorPickerListener listener) {
        if (provider == null || !hasAvailableColors(provider)) return null;

        // Check if supported.
        checkSupportedColors(currentColor, provider.getAvailableColors());

        // The fourth argument is a fixed false for every view built here.
        ColorPickerInspectorDetailView inspectorDetailView = new ColorPickerInspectorDetailView(context,
                provider.getAvailableColors(),
                currentColor, false);
        inspectorDetailView.setOnColorPickedListener(listener);
        inspectorDetailView.setId(R.id.pspdf__annotation_inspector_view_foreground_color_picker);
        return inspectorDetailView;
    }

    /**
     * The caller supplies the title, and the start flag chooses which end of the line the picker
     * edits.
     */
    @Nullable
    protected final PropertyInspectorView createLineEndTypePicker(@Nullable AnnotationDefaultsLineEndTypeProvider provider,
                                                                  @NonNull LineEndType currentLineEndType,
                                                                  @NonNull String title,
                                                                  final boolean start,
                                                                  @Nullable LineEndTypePickerInspectorView.LineEndTypePickerListener listener) {
        // A null or empty list of line end types yields null.
        if (provider == null || provider.getAvailableLineEndTypes() == null || provider.getAvailableLineEndTypes().isEmpty())
            return null;

        LineEndTypePickerInspectorView inspectorView = new LineEndTypePickerInspectorView(context,
                title,
                provider.getAvailableLineEndTypes(),
                currentLineEndType,
                start,
                listener);
        // Start and end pickers get different ids so both can live in one inspector.
        inspectorView.setId(start
                ? R.id.pspdf__annotation_inspector_view_line_start_picker
                : R.id.pspdf__annotation_inspector_view_line_end_picker);
        return inspectorView;
    }

    /**
     * Maps alpha in 0 to 1 onto an integer percent slider.
     */
    @Nullable
    protected final PropertyInspectorView createAlphaPicker(@Nullable AnnotationDefaultsAlphaProvider provider,
                                                            final @FloatRange(from = 0, to = 1) float currentAlpha,
                                                            @Nullable SliderPickerInspectorView.SliderPickerListener listener) {
        // Returns null only when min exceeds max, so equal bounds still produce a slider with a
        // single position.
        if (provider == null || provider.getMinAlpha() > provider.getMaxAlpha()) return null;

        // The unit argument is a format pattern whose %% escapes a literal percent sign under Java
        // format rules.
        SliderPickerInspectorView inspectorView = new SliderPickerInspectorView(context,
                ResourceStrings.getString(context, R.string.pspdf__picker_opacity, null),
                "%1$s %%",
                (int) (provider.getMinAlpha() * 100),
                (int) (provider.getMaxAlpha() * 100),
                (int) (currentAlpha * 100),
                listener);
        inspectorView.setId(R.id.pspdf__annotation_inspector_view_alpha_picker);
        return inspectorView;
    }

    /**
     * Only a null provider yields null; the font list is passed on without an emptiness check.
     */
    @Nullable
    protected final PropertyInspectorView createFontPicker(@Nullable AnnotationDefaultsFontProvider provider,
                                                           @Nullable Font currentFont,
                                                           @NonNull FontPickerInspectorView.FontPickerListener listener) {
        if (provider == null) return null;

        // A null current font falls back to the provider's default font.
        if (currentFont == null) currentFont = provider.getDefaultFont();

        FontPickerInspectorView inspectorView = new FontPickerInspectorView(context,
                provider.getAvailableFonts(),
                currentFont,
                listener);
        inspectorView.setId(R.id.pspdf__annotation_inspector_view_font_picker);
        return inspectorView;
    }

    /**
     * A null palette and a zero-length palette both count as having no colors.
     */
    private static boolean hasAvailableColors(
            @NonNull AnnotationDefaultsColorProvider annotationDefaultsProvider) {
        return annotationDefaultsProvider.getAvailableColors() != null
                && annotationDefaultsProvider.getAvailableColors().length > 0;
    }

    /**
     * Runs the palette and the current color through ColorValidator, wrapping the single color in
     * a one-element array so the same check serves both. If either fails, it throws
     * IllegalArgumentException before any view is built.
     */
    private static void checkSupportedColors(final @ColorInt int currentColor,
                                             @NonNull int[] availableColors) {
        if (!ColorValidator.isOpaqueOrTransparent(availableColors) || !ColorValidator.isOpaqueOrTransparent(new int[]{currentColor}))
            throw new IllegalArgumentException("Annotation inspector does not support transparent colors other than android.graphics.Color.TRANSPARENT");
    }

}
