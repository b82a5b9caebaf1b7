/*
 * Resolves the main toolbar's background color, text color and popup theme from the current theme
 * once, when the object is built.
 */
package com.pspdfkit.framework

import android.content.Context

import androidx.annotation.ColorInt
import androidx.annotation.StyleRes

import com.pspdfkit.R

/**
 * Abstracts styling attributes for the main toolbar.
 */
internal class MainToolbarStyle(private val context: Context) {

    @ColorInt val backgroundColor: Int
    @ColorInt val textColor: Int
    @StyleRes val popupToolbarTheme: Int

    init {
        val typedArray = ToolbarThemeAttributes.obtainStyledAttributes(context)
        // An explicit attribute wins; otherwise the theme's colorPrimary is used, then the
        // pspdf__color resource.
        backgroundColor = ColorResolver.resolveColorOrAttr(
            typedArray, context, R.styleable.pspdf__MainToolbar_pspdf__backgroundColor,
            R.attr.colorPrimary, R.color.pspdf__color
        )
        textColor = ColorResolver.resolveColor(
            typedArray, context, R.styleable.pspdf__MainToolbar_pspdf__textColor,
            R.color.pspdf__color_white)

        // Falls back to the light AppCompat overlay when no popup theme is set.
        popupToolbarTheme = typedArray.getResourceId(
            R.styleable.pspdf__MainToolbar_pspdf__toolbarPopupTheme,
            R.style.ThemeOverlay_AppCompat_Light
        )
        // Recycled after the last read, because all three values come from this array.
        typedArray.recycle()
    }
}
