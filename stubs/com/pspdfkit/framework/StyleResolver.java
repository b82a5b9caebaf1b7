// Stand-in for the PDF SDK's StyleResolver, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

/** Reads theme attributes. */
public final class StyleResolver {
    private StyleResolver() {
    }

    @ColorInt
    public static int resolveColor(@NonNull Context context, @AttrRes int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    @ColorInt
    public static int resolveColor(@NonNull Context context, @AttrRes int attr, @ColorRes int defaultColorRes) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {attr});
        try {
            return a.getColor(0, ContextCompat.getColor(context, defaultColorRes));
        } finally {
            a.recycle();
        }
    }

    /** The style the theme sets for the attribute, else the default style. */
    @StyleRes
    public static int resolveStyleRes(@NonNull Context context, @AttrRes int attr, @StyleRes int defaultStyle) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {attr});
        try {
            return a.getResourceId(0, defaultStyle);
        } finally {
            a.recycle();
        }
    }

    @StyleRes
    public static int getStyleResId(@NonNull Context context, @AttrRes int attr, @StyleRes int defaultStyle) {
        return resolveStyleRes(context, attr, defaultStyle);
    }
}
