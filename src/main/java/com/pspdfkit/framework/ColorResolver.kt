package com.pspdfkit.framework

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.TypedValue

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StyleableRes
import androidx.core.content.ContextCompat

/**
 * Utility class for resolving colors from a [TypedArray].
 */
internal object ColorResolver {

    /**
     * @param colorAttrs [TypedArray] with resource attributes.
     * @param context [Context] used to resolve attributes.
     * @param indexRes index to check in [colorAttrs].
     * @param colorAttrRes theme color attribute to check.
     * @param colorRes default value to use as fallback.
     */
    @ColorInt
    fun resolveColorOrAttr(
        colorAttrs: TypedArray,
        context: Context,
        @StyleableRes indexRes: Int,
        @AttrRes colorAttrRes: Int,
        @ColorRes colorRes: Int
    ): Int {
        // An explicit value in the styled attributes wins; the theme attribute is consulted only
        // when that index is unset, and the color resource only when the theme lacks the
        // attribute.
        return when {
            colorAttrs.hasValue(indexRes) -> colorAttrs.getColor(indexRes, Color.TRANSPARENT)
            else -> {
                val typedValue = TypedValue()
                // resolveReferences is true, so an attribute that points at a color resource
                // yields the final color in data rather than a reference id.
                if (context.theme.resolveAttribute(colorAttrRes, typedValue, true)) {
                    typedValue.data
                } else {
                    ContextCompat.getColor(context, colorRes)
                }
            }
        }
    }

    /**
     * @param colorAttrs [TypedArray] with resource attributes.
     * @param context [Context] used to resolve attributes.
     * @param indexRes index to check in [colorAttrs].
     * @param colorRes default value to use as fallback.
     */
    @ColorInt
    fun resolveColor(
        colorAttrs: TypedArray,
        context: Context,
        @StyleableRes indexRes: Int,
        @ColorRes colorRes: Int
    ): Int {
        // Same as resolveColorOrAttr but without the theme step: the styled value, else the color
        // resource.
        return when {
            colorAttrs.hasValue(indexRes) -> colorAttrs.getColor(indexRes, Color.TRANSPARENT)
            else -> ContextCompat.getColor(context, colorRes)
        }
    }
}
