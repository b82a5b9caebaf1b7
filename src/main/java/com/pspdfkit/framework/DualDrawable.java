/*
 * Combines up to two drawables from resources into one, drawing the secondary over the
 * bottom-right corner of the primary. The constructor loads and mutates each requested layer.
 * setBounds places the layers, and draw paints them in that order. Size, tint and color-filter
 * calls are combined from or forwarded to whichever layers exist. When only one layer was loaded,
 * it simply fills the whole bounds.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

/**
 * A pair of drawables with one drawable being displayed in the bottom right corner of the other drawable.
 */
public final class DualDrawable extends Drawable {
    /**
     * Either layer stays null if its flag was false or the resource could not be loaded, so every
     * method below checks both for null.
     */
    @Nullable private Drawable primaryDrawable;
    @Nullable private Drawable secondaryDrawable;

    public DualDrawable(@NonNull Context context, boolean withPrimary, boolean withSecondary, @DrawableRes int primaryDrawableId, @DrawableRes int secondaryDrawableId) {
        if (withPrimary) {
            Drawable primary = AppCompatResources.getDrawable(context, primaryDrawableId);
            if (primary != null) {
                // mutate() gives this layer its own state, so the alpha and tint changes made here
                // do not spread to other users of the same resource.
                primaryDrawable = primary.mutate();
            }
        }
        if (withSecondary) {
            Drawable secondary = AppCompatResources.getDrawable(context, secondaryDrawableId);
            if (secondary != null) {
                secondaryDrawable = secondary.mutate();
            }
        }
    }

    public void setPrimaryAlpha(boolean enabled) {
        if (primaryDrawable != null) {
            // Disabled shows the layer at 128 of 255 alpha, about half opacity; invalidateSelf
            // then asks for a redraw.
            primaryDrawable.setAlpha(enabled ? 255 : 128);
            invalidateSelf();
        }
    }

    public void setSecondaryAlpha(boolean enabled) {
        if (secondaryDrawable != null) {
            secondaryDrawable.setAlpha(enabled ? 255 : 128);
            invalidateSelf();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Drawing the secondary after the primary keeps the badge on top where the two overlap.
        if (primaryDrawable != null) primaryDrawable.draw(canvas);
        if (secondaryDrawable != null) secondaryDrawable.draw(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        if (primaryDrawable != null) {
            // The secondary extends past the primary by a quarter of its own size. For example, a
            // 24 px primary with a 16 px secondary reports 24 + 16/4 = 28.
            return primaryDrawable.getIntrinsicHeight() + (secondaryDrawable != null ? secondaryDrawable.getIntrinsicHeight() / 4 : 0);
        } else if (secondaryDrawable != null) {
            return secondaryDrawable.getIntrinsicHeight();
        }
        return super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        if (primaryDrawable != null) {
            return primaryDrawable.getIntrinsicWidth() + (secondaryDrawable != null ? secondaryDrawable.getIntrinsicWidth() / 4 : 0);
        } else if (secondaryDrawable != null) {
            return secondaryDrawable.getIntrinsicWidth();
        }
        return super.getIntrinsicWidth();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        if (primaryDrawable != null && secondaryDrawable != null) {
            primaryDrawable.setBounds(left, top, left + primaryDrawable.getIntrinsicWidth(), top + primaryDrawable.getIntrinsicHeight());
            // The primary keeps its intrinsic size at the top-left, and the secondary is squeezed
            // to half its size in the bottom-right corner. For example, bounds 0,0,28,28 with a 24
            // px primary and a 16 px secondary give the secondary 20,20,28,28, which overlaps the
            // primary by 4 px.
            secondaryDrawable.setBounds(right - secondaryDrawable.getIntrinsicWidth() / 2, bottom - secondaryDrawable.getIntrinsicHeight() / 2, right, bottom);
        } else if (primaryDrawable != null) {
            primaryDrawable.setBounds(left, top, right, bottom);
        } else if (secondaryDrawable != null) {
            secondaryDrawable.setBounds(left, top, right, bottom);
        }
    }

    @Override
    public int getOpacity() {
        // Layers can carry transparency or be dimmed to half alpha, so the result is never
        // reported as opaque.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Per-layer alpha is set only through setPrimaryAlpha and setSecondaryAlpha.
     */
    @Override
    public void setAlpha(int alpha) {
        // No-op.
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (primaryDrawable != null) primaryDrawable.setColorFilter(colorFilter);
        if (secondaryDrawable != null) secondaryDrawable.setColorFilter(colorFilter);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setTint(int tintColor) {
        if (primaryDrawable != null) primaryDrawable.setTint(tintColor);
        if (secondaryDrawable != null) secondaryDrawable.setTint(tintColor);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setTintList(@Nullable ColorStateList tint) {
        if (primaryDrawable != null) primaryDrawable.setTintList(tint);
        if (secondaryDrawable != null) secondaryDrawable.setTintList(tint);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setTintMode(@NonNull PorterDuff.Mode tintMode) {
        if (primaryDrawable != null) primaryDrawable.setTintMode(tintMode);
        if (secondaryDrawable != null) secondaryDrawable.setTintMode(tintMode);
    }
}
