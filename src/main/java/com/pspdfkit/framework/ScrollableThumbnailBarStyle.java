/*
 * Reads the scrollable thumbnail bar's border and selected-border colors and the thumbnail width
 * and height from the current theme, once, at construction. The results sit in public mutable
 * fields that callers read directly or overwrite. Each value falls back to a library color or
 * dimension resource when the theme gives none.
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
 * Style describing the appearance of thumbnails in the scrollable thumbnail bar.
 */
public final class ScrollableThumbnailBarStyle {

    @IntRange(from = 1)
    public int thumbnailWidth;
    @IntRange(from = 1)
    public int thumbnailHeight;
    @ColorInt
    public int borderColor;
    @ColorInt
    public int selectedBorderColor;

    /**
     * Passed together to obtainStyledAttributes, so a theme can point the style attribute at its
     * own style, while the default style resource fills in values otherwise.
     */
    private static final int[] styleableIds = R.styleable.pspdf__ScrollableThumbnailBar;
    private static final int defStyleAttr = R.attr.pspdf__scrollableThumbnailBarStyle;
    private static final int defStyleRes = R.style.PSPDFKit_ScrollableThumbnailBar;

    /**
     * Creates a new instance of a style with attributes read from the context's theme.
     *
     * @param context context used for looking up style attributes.
     */
    public ScrollableThumbnailBarStyle(@NonNull Context context) {
        final Theme theme = context.getTheme();
        // With a null attribute set, values come only from the theme's style attribute or the
        // default style resource.
        final TypedArray a = theme.obtainStyledAttributes(null, styleableIds, defStyleAttr, defStyleRes);

        borderColor = a.getColor(R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailBorderColor, ContextCompat.getColor(context, android.R.color.black));
        selectedBorderColor = a.getColor(R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailSelectedBorderColor, ContextCompat.getColor(context, R.color.pspdf__color));
        // getDimensionPixelSize rounds to whole pixels and keeps any nonzero size at least one
        // pixel, which matches the minimum of 1 declared on the size fields.
        thumbnailWidth = a.getDimensionPixelSize(
                R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailWidth,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__scrollable_thumbnail_width));
        thumbnailHeight = a.getDimensionPixelSize(
                R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailHeight,
                context.getResources().getDimensionPixelSize(R.dimen.pspdf__scrollable_thumbnail_height));

        // The TypedArray goes back to a shared pool here, so it must not be read after this call.
        a.recycle();
    }

}
