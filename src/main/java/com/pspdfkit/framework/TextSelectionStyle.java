/*
 * Reads the text selection highlight color and the left and right handle colors from the theme
 * when constructed. The values go into public fields, with library color resources as fallbacks.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public final class TextSelectionStyle {

    @ColorInt public int highlightColor;
    @ColorInt public int leftHandleColor;
    @ColorInt public int rightHandleColor;

    /**
     * Creates a new instance of a style with attributes read from the context's theme.
     *
     * @param context Context used for looking up style attributes.
     */
    public TextSelectionStyle(@NonNull Context context) {
        final Resources resources = context.getResources();
        final Theme theme = context.getTheme();
        // A null attribute set means colors come only from the theme's text selection style
        // attribute or else the default style resource.
        final TypedArray a = theme.obtainStyledAttributes(null,
                R.styleable.pspdf__TextSelection,
                R.attr.pspdf__textSelectionStyle,
                R.style.PSPDFKit_TextSelection);

        highlightColor = a.getColor(R.styleable.pspdf__TextSelection_pspdf__highlightColor,
                ContextCompat.getColor(context, R.color.pspdf__text_selection_highlight_color));
        leftHandleColor = a.getColor(R.styleable.pspdf__TextSelection_pspdf__leftHandleColor,
                ContextCompat.getColor(context, R.color.pspdf__text_selection_left_handle_color));
        rightHandleColor = a.getColor(R.styleable.pspdf__TextSelection_pspdf__rightHandleColor,
                ContextCompat.getColor(context, R.color.pspdf__text_selection_right_handle_color));

        // The TypedArray is returned to a shared pool here and must not be read afterwards.
        a.recycle();
    }

}
