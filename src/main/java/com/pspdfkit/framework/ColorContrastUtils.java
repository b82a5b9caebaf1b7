/*
 * Color helpers built on androidx ColorUtils that pick black/white or theme foreground colors for
 * legibility, and that lighten, darken, blend or make colors opaque. The contrast methods first
 * force the input to full alpha, because ColorUtils contrast calculations require an opaque
 * background. Then pickMoreContrastingColor chooses between two candidates, and the result is
 * optionally made as translucent as a 7:1 contrast ratio allows.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

public final class ColorContrastUtils {

    public static int getContrastingColor(@ColorInt int color) {
        // Alpha is discarded so the color can serve as an opaque background for calculateContrast
        // and calculateMinimumAlpha.
        color = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
        final int highContrast = 7;
        final int contrastingColor = pickMoreContrastingColor(Color.BLACK, Color.WHITE, color);
        final int minimumAlpha = ColorUtils.calculateMinimumAlpha(contrastingColor, color, highContrast);
        // calculateMinimumAlpha returns -1 when no alpha reaches the ratio; in that case the fully
        // opaque contrasting color is returned.
        if (minimumAlpha >= 0) {
            return ColorUtils.setAlphaComponent(contrastingColor, minimumAlpha);
        }
        return contrastingColor;
    }

    public static int getBlackOrWhiteContrastColor(@ColorInt int color) {
        color = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
        final int contrastingColor = pickMoreContrastingColor(Color.BLACK, Color.WHITE, color);
        return contrastingColor;
    }

    public static int blendWithWhite(final int color) {
        // Keeps the RGB of color with alpha 100 of 255 (about 39%), then composites that over
        // opaque white.
        final int whiteWithAlpha = ColorUtils.setAlphaComponent(color, 100);
        return ColorUtils.compositeColors(whiteWithAlpha, Color.WHITE);
    }

    @ColorInt
    public static int darkenColor(@ColorInt int color) {
        // If the specified color is transparent, use white in order to properly darken it.
        if (color == 0) color = Color.WHITE;

        final double[] outLab = new double[3];
        ColorUtils.RGBToLAB(Color.red(color), Color.green(color), Color.blue(color), outLab);

        // Darkening is 10%
        outLab[0] *= 0.9f;

        return ColorUtils.LABToColor(outLab[0], outLab[1], outLab[2]);
    }

    @ColorInt
    public static int makeOpaque(@ColorInt int color) {
        // Exactly 0 (fully transparent black) is returned unchanged; any other color gets alpha
        // 255.
        if (color == 0) {
            return color;
        }
        return ColorUtils.setAlphaComponent(color, 255);
    }

    public static int getThemeContrastingColor(@NonNull Context context, @ColorInt int color) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[] {
                android.R.attr.colorForeground,
                android.R.attr.colorForegroundInverse });
        final int colorForeground = typedArray.getColor(0, Color.BLACK);
        final int colorForegroundInverse = typedArray.getColor(1, Color.WHITE);
        // The TypedArray is recycled only after both colors have been read from it.
        typedArray.recycle();

        int minFullContrast = 7;

        color = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));

        final int contrastingColor = pickMoreContrastingColor(colorForeground, colorForegroundInverse, color);

        final int minimumAlpha = ColorUtils.calculateMinimumAlpha(contrastingColor, color, minFullContrast);
        if (minimumAlpha >= 0) {
            return ColorUtils.setAlphaComponent(contrastingColor, minimumAlpha);
        }
        return contrastingColor;
    }

    public static int lightenColor(int color, final float factor) {
        // Adds factor to each channel in the 0..1 range and caps at 1, keeping alpha; e.g. red 0
        // with factor 0.5 gives (int) 127.5 = 127.
        return Color.argb(Color.alpha(color),
                (int) (Math.min(Color.red(color) / 255f + factor, 1f) * 255),
                (int) (Math.min(Color.green(color) / 255f + factor, 1f) * 255),
                (int) (Math.min(Color.blue(color) / 255f + factor, 1f) * 255));
    }

    public static boolean isOpaqueOrTransparent(@ColorInt int ...colors) {
        for (final @ColorInt int color : colors) {
            final int alpha = Color.alpha(color);
            // Only the exact value 0 counts as transparent; a color such as 0x00FF0000 fails. An
            // empty argument list returns true.
            if (alpha != 255 && color != 0) {
                return false;
            }
        }
        return true;
    }

    private static int pickMoreContrastingColor(@ColorInt final int firstColor, @ColorInt final int secondColor, @ColorInt final int inBetweenColor) {
        final double firstContrast = ColorUtils.calculateContrast(firstColor, inBetweenColor);
        final double secondContrast = ColorUtils.calculateContrast(secondColor, inBetweenColor);

        // Ties go to secondColor.
        if (firstContrast > secondContrast) {
            return firstColor;
        }
        return secondColor;
    }
}
