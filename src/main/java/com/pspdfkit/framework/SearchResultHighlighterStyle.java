/*
 * Loads the look of search result highlights from the theme into public fields at construction.
 * These are fill and border color, border width, three paddings, and the corner-radius ratio with
 * its pixel bounds. Every value has a fallback: a library color or dimension resource, or a fixed
 * ratio of 0.1. Nothing is reread after construction, so a changed theme needs a new instance.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public final class SearchResultHighlighterStyle {

    // Colors.
    public int backgroundColor;
    public int borderColor;

    // Size.
    public int borderWidth;
    public int padding;
    public int annotationPadding;
    public int animationPadding;

    // Border corner radius.
    /**
     * The ratio of the corner radius to the highlight height.
     */
    public float cornerRadiusToHeightRatio;

    /**
     * The min corner radius in pixels.
     */
    public int minCornerRadius;

    /**
     * The max corner radius in pixels.
     */
    public int maxCornerRadius;

    public SearchResultHighlighterStyle(@NonNull Context context) {
        final Resources resources = context.getResources();
        final Theme theme = context.getTheme();
        // A null attribute set means values come only from the theme's highlighter style attribute
        // or the default style resource.
        final TypedArray a = theme.obtainStyledAttributes(null,
                R.styleable.pspdf__SearchResultHighlighter,
                R.attr.pspdf__searchResultHighlighterStyle,
                R.style.PSPDFKit_SearchResultHighlighter);

        backgroundColor = a.getColor(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultBackgroundColor,
                ContextCompat.getColor(context, R.color.pspdf__color_highlight));

        borderColor = a.getColor(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultBorderColor,
                ContextCompat.getColor(context, R.color.pspdf__border_color_highlight));

        // The border width uses getDimensionPixelSize, which rounds and keeps a nonzero width at
        // least one pixel. The paddings below use getDimensionPixelOffset, which truncates and can
        // give zero.
        borderWidth = a.getDimensionPixelSize(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultBorderWidth,
                resources.getDimensionPixelSize(R.dimen.pspdf__search_result_border_width));

        padding = a.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_padding));

        annotationPadding = a.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultAnnotationPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_annotation_padding));

        animationPadding = a.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultAnimationPadding,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_animation_padding));

        // The ratio is a plain float, not a dimension, so it is read with getFloat and is not
        // scaled by screen density; with the default, a 30 px high highlight gives 3 px.
        cornerRadiusToHeightRatio = a.getFloat(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultCornerRadiusToHeightRatio, 0.1f);
        // Both bounds are pixel offsets taken from dimension resources, so unlike the ratio they
        // do scale with screen density.
        minCornerRadius = a.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultCornerRadiusMin,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_min_corner_radius));
        maxCornerRadius = a.getDimensionPixelOffset(R.styleable.pspdf__SearchResultHighlighter_pspdf__searchResultCornerRadiusMax,
                resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_max_corner_radius));

        // The TypedArray is returned to a shared pool and must not be read after this.
        a.recycle();
    }

}
