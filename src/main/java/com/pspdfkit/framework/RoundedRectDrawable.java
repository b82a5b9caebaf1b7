/*
 * Draws a rounded rectangle in a tint colour as three layers. A white base comes first, then a
 * fill, then a border ring about 1 dp wide whose colour is multiplied by
 * ColorContrastUtils.darkenColor of the tint. The fill multiplies a constant colour by the tint,
 * or for a translucent tint uses a checker-pattern shader. onBoundsChange does all the geometry
 * work: it copies the bounds, rebuilds the fill for the new width and builds the ring path. draw
 * only paints the layers in order.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class RoundedRectDrawable extends Drawable {

    @NonNull private final Paint shadowPaint = new Paint();
    @NonNull private final Paint fillPaint = new Paint();
    @NonNull private final Paint borderPaint = new Paint();

    @NonNull private RectF bounds = new RectF();
    /**
     * Holds the border ring: an outer rounded rect plus, when there is room, an inset one.
     */
    @NonNull private Path outline = new Path();

    @ColorInt private final int tintColor;

    @Nullable private CheckerPatternFactory shaderFactory;

    private final float cornerRadius;
    private float borderWidth;

    public RoundedRectDrawable(@NonNull Context context, @ColorInt int tintColor) {

        this.tintColor = tintColor;

        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.WHITE);

        // If needed, prepare factory to create checker patterns.
        if (Color.alpha(this.tintColor) != 255) {
            shaderFactory = new CheckerPatternFactory(context);
        }

        // Width 0 until bounds arrive, which picks the small checker tile; onBoundsChange rebuilds
        // the fill with the real width.
        updateFill(0);

        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xAAFFFFFF);
        borderPaint.setColorFilter(
                new PorterDuffColorFilter(ColorContrastUtils.darkenColor(this.tintColor), PorterDuff.Mode.MULTIPLY));

        cornerRadius = UiUtils.dpToPx(context, 2);
        borderWidth = UiUtils.dpToPx(context, 1);
    }

    @SuppressWarnings("deprecation")
    private void updateFill(int width) {
        fillPaint.reset();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        if (shaderFactory == null) {
            // An opaque tint is produced by multiplying this constant colour with the tint through
            // the colour filter.
            fillPaint.setColor(0xAAFFFFFF);
            fillPaint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY));
        } else {
            fillPaint.setShader(shaderFactory.createShader(width, tintColor));
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        fillPaint.setColorFilter(cf);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);

        // Update paints.
        updateFill(bounds.width());

        outline.reset();
        outline.addRoundRect(this.bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        // Under even-odd filling the inner rect punches a hole, which leaves a ring borderWidth
        // thick.
        outline.setFillType(Path.FillType.EVEN_ODD);

        final RectF inset = new RectF(this.bounds);
        inset.inset(borderWidth, borderWidth);
        // If the bounds are too small to inset, e.g. 3 px wide with a 2 px border (an inset width
        // of -1), no hole is added and the border paint covers the whole rect.
        if (inset.width() > 0 && inset.height() > 0) {
            // Inner corners shrink by the border width but never go below zero, e.g. 4 px corners
            // with a 2 px border give 2 px, and 1 px corners give 0.
            outline.addRoundRect(inset, Math.max(cornerRadius - borderWidth, 0),
                    Math.max(cornerRadius - borderWidth, 0), Path.Direction.CW);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, shadowPaint);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        canvas.drawPath(outline, borderPaint);
    }
}
