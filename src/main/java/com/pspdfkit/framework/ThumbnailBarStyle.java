/*
 * Reads the thumbnail bar's background and border colors and the thumbnail width and height from
 * the current theme, once, at construction. The values land in public mutable fields that callers
 * read or overwrite. Each has a library color or dimension resource as a fallback when the theme
 * does not set it.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

/**
 * Appearance of the ThumbnailBar.
 */
public final class ThumbnailBarStyle {

    @ColorInt
    public int backgroundColor;
    @ColorInt
    public int borderColor;
    @IntRange(from = 1)
    public int thumbnailWidth;
    @IntRange(from = 1)
    public int thumbnailHeight;

    /**
     * These three go to obtainStyledAttributes together; a theme can set the style attribute to
     * its own style, while the default style resource supplies values otherwise.
     */
    private static final int[] styleableIds = R.styleable.pspdf__ThumbnailBar;
    private static final int defStyleAttr = R.attr.pspdf__thumbnailBarStyle;
    private static final int defStyleRes = R.style.PSPDFKit_ThumbnailBar;

    /**
     * Creates a new instance of a style with attributes read from the context's theme.
     *
     * @param context context used for looking up style attributes.
     */
    public ThumbnailBarStyle(@NonNull Context context) {
        final Theme theme = context.getTheme();
        // With a null attribute set, values come only from the theme's style attribute or the
        // default style resource.
        final TypedArray a = theme.obtainStyledAttributes(null, styleableIds, defStyleAttr, defStyleRes);

        backgroundColor = a.getColor(R.styleable.pspdf__ThumbnailBar_pspdf__backgroundColor, ContextCompat.getColor(context, R.color.pspdf__color));
        borderColor = a.getColor(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailBorderColor, ContextCompat.getColor(context, android.R.color.black));
        // getDimensionPixelSize rounds and keeps a nonzero size at least one pixel, which matches
        // the minimum of 1 declared on the size fields.
        thumbnailWidth = a.getDimensionPixelSize(
                R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailWidth,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__thumbnail_width));
        thumbnailHeight = a.getDimensionPixelSize(
                R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailHeight,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__thumbnail_height));

        // The TypedArray goes back to a shared pool and must not be read after this call.
        a.recycle();
    }

}
