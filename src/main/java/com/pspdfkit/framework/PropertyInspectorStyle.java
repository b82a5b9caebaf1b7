package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.R;

/**
 * Describes the general appearance and layout attributes of the property inspector.
 */
public final class PropertyInspectorStyle {
    /** Whether the property inspector 'search' button should be visible. */
    public final boolean searchVisible;

    /** Current accent color and color used for tinting highlighted button. */
    @ColorInt public int accentColor;

    /** Text color for button labels. */
    @ColorInt public final int textColor;

    /** Universal background color. */
    @ColorInt private final int backgroundColor;

    /** Item height. */
    public final int itemHeight;

    /** Preview item height. */
    public final int previewItemHeight;

    /** Horizontal padding. */
    public final int padding;

    /** Vertical padding. */
    public final int verticalPadding;

    /** Text size used for property inspector headers. */
    public final float textSize;

    /**
     * Style attributes are read first and recycled before theme and resource lookups; missing ones
     * fall back to resource dimensions, white and gray.
     */
    private PropertyInspectorStyle(@NonNull final Context context) {
        // Try reading attributes from the attached style.
        final TypedArray attrs = PropertyInspectorUtils.obtainStyledAttributes(context);
        itemHeight = attrs.getDimensionPixelSize(R.styleable.pspdf__PropertyInspector_pspdf__itemHeight, context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_item_height));
        backgroundColor = attrs.getColor(R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor, Color.WHITE);
        textColor = attrs.getColor(R.styleable.pspdf__PropertyInspector_pspdf__textColor, Color.GRAY);
        searchVisible = attrs.getBoolean(R.styleable.pspdf__PropertyInspector_pspdf__searchVisible, false);
        attrs.recycle();

        // Accent color is resolved from the theme.
        accentColor = StyleResolver.resolveColor(context, R.attr.colorAccent, R.color.pspdf__color_dark);

        // General properties.
        textSize = context.getResources().getDimension(R.dimen.pspdf__inspector_text_size);

        previewItemHeight = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_preview_item_height);
        padding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_padding);
        verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.pspdf__inspector_vertical_padding);
    }

    @NonNull
    public static PropertyInspectorStyle create(@NonNull final Context context) {
        // Each call reads the current context's styles again; nothing is cached.
        return new PropertyInspectorStyle(context);
    }
}
