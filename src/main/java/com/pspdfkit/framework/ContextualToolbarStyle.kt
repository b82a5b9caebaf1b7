/*
 * Reads the contextual toolbar's colors from the current theme once, when the object is built, and
 * keeps them as fields. The attributes come from the pspdf__ContextualToolbar styleable, looked up
 * through the contextualToolbarStyle theme attribute with PSPDFKit_ContextualToolbar as the
 * default style. Background colors fall back to a theme color and then a color resource, and icon
 * colors fall back straight to a resource.
 */
package com.pspdfkit.framework

import android.content.Context

import androidx.annotation.ColorInt

import com.pspdfkit.R

/**
 * Abstracts styling attributes for the contextual toolbar.
 */
internal class ContextualToolbarStyle(private val context: Context) {

    @ColorInt val backgroundColor: Int

    @ColorInt val submenuBackgroundColor: Int

    @ColorInt val iconsColor: Int

    @ColorInt var iconsColorActivated: Int

    init {
        val typedArray = context.theme.obtainStyledAttributes(
            null, R.styleable.pspdf__ContextualToolbar,
            R.attr.pspdf__contextualToolbarStyle, R.style.PSPDFKit_ContextualToolbar
        )
        // An explicit attribute wins; otherwise the theme's colorPrimaryDark is used, and
        // pspdf__color_dark only if the theme lacks it.
        backgroundColor = ColorResolver.resolveColorOrAttr(
            typedArray, context, R.styleable.pspdf__ContextualToolbar_pspdf__backgroundColor,
            R.attr.colorPrimaryDark, R.color.pspdf__color_dark
        )
        submenuBackgroundColor =
                ColorResolver.resolveColorOrAttr(
                    typedArray, context, R.styleable.pspdf__ContextualToolbar_pspdf__submenuBackgroundColor,
                    R.attr.colorPrimary, R.color.pspdf__color
                )
        iconsColor = ColorResolver.resolveColor(
            typedArray, context, R.styleable.pspdf__ContextualToolbar_pspdf__iconsColor,
            R.color.pspdf__color_white
        )
        iconsColorActivated = ColorResolver.resolveColor(
            typedArray, context, R.styleable.pspdf__ContextualToolbar_pspdf__iconsColorActivated,
            R.color.pspdf__color_white
        )
        // Recycled only after all four reads, because every resolver call reads from this array.
        typedArray.recycle()
    }
}
