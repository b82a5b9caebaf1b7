/*
 * Reads the popup toolbar's background color and item tints from the current theme once, at
 * construction. Values come from the popup toolbar styleable through the theme's popup toolbar
 * style attribute, with the default popup toolbar style as fallback.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public final class PopupToolbarStyle {
    @StyleableRes
    private static final int[] styleable = R.styleable.pspdf__PopupToolbar;
    @AttrRes
    private static final int styleAttr = R.attr.pspdf__popupToolbarStyle;
    @StyleRes
    private static final int styleRes = R.style.PSPDFKit_PopupToolbar;
    @ColorInt
    public final int backgroundColor;
    @ColorInt
    public final int itemTint;
    @ColorInt
    public final int itemTintDisabled;

    public PopupToolbarStyle(@NonNull Context context) {
        context.getResources();
        // Each color falls back to a color resource when neither the theme nor the style sets it.
        // The array is recycled once all three colors are read.
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(null, styleable, styleAttr, styleRes);
        this.backgroundColor = obtainStyledAttributes.getColor(R.styleable.pspdf__PopupToolbar_pspdf__backgroundColor, ContextCompat.getColor(context, R.color.pspdf__popup_toolbar_background_color));
        this.itemTint = obtainStyledAttributes.getColor(R.styleable.pspdf__PopupToolbar_pspdf__itemTint, ContextCompat.getColor(context, R.color.pspdf__popup_toolbar_item_tint));
        // The disabled tint falls back to the dark toolbar's disabled tint resource.
        this.itemTintDisabled = obtainStyledAttributes.getColor(R.styleable.pspdf__PopupToolbar_pspdf__itemTintDisabled, ContextCompat.getColor(context, R.color.pspdf__dark_popup_toolbar_item_tint_disabled));
        obtainStyledAttributes.recycle();
    }
}
