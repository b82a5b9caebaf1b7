/*
 * Gives a shape a border style, an optional dash list and a fill color, and turns them into
 * Android paint settings. Subclasses call setupPaints before drawing; it styles the stroke paint
 * through setupPaint, then sets the fill paint's color and takes its alpha from the stroke.
 */
package com.pspdfkit.framework;

import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.BorderStyle;

import java.util.List;

public abstract class BorderedShape extends BaseShape {
    /**
     * Only DASHED combined with a non-empty dashArray changes the stroke; any other style draws a
     * solid line.
     */
    @NonNull public BorderStyle borderStyle;
    /**
     * Entries are multiples of the scaled stroke width, not pixel lengths.
     */
    public @Nullable List<Integer> dashArray;

    // Fill color colors the inner part of the shape, whilst [border]Color provides the line color.
    @ColorInt public int fillColor;

    public BorderedShape(@ColorInt int color, @ColorInt int fillColor, float borderWidth, @FloatRange(from = 0.0, to = 1.0) float alpha, @NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray) {
        super(color, borderWidth, alpha);
        this.borderStyle = borderStyle;
        this.dashArray = dashArray;
        this.fillColor = fillColor;
    }

    /**
     * Set up the stroke paint, including the dash pattern for dashed borders.
     */
    @Override
    protected final void setupPaint(@NonNull Paint paint, @NonNull Matrix inverseImageToViewMatrix, float documentToImageScale) {
        super.setupPaint(paint, inverseImageToViewMatrix, documentToImageScale);
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeMiter(10);

        paint.setStrokeCap(Paint.Cap.SQUARE);
        // Cleared on every call so that a paint reused after drawing a dashed shape draws solid
        // again.
        paint.setPathEffect(null);

        // Same scaling as the stroke width set by the base class, so dash lengths grow and shrink
        // with the line.
        float scaledBorderWidth = MatrixUtils.scaleLength(borderWidth, inverseImageToViewMatrix) / documentToImageScale;

        if (borderStyle == BorderStyle.DASHED && dashArray != null && dashArray.size() > 0) {
            // Butt caps keep each dash at its exact length; square caps would extend every dash by
            // half the width at both ends and narrow the gaps.
            paint.setStrokeCap(Paint.Cap.BUTT);
            float[] values;
            if (dashArray.size() >= 2) {
                values = new float[dashArray.size()];
                for (int i = 0; i < dashArray.size(); i++) {
                    // Example: dashArray [3, 1] with a scaled width of 2 gives intervals [6, 2], a
                    // dash of 6 followed by a gap of 2.
                    values[i] = dashArray.get(i) * scaledBorderWidth;
                }
            } else {
                // A single dash value is used for both the dash and the gap.
                values = new float[] {dashArray.get(0) * scaledBorderWidth, dashArray.get(0) * scaledBorderWidth};
            }
            paint.setPathEffect(new DashPathEffect(values, 0f));
        }
    }

    /**
     * Configure border and fill paints.
     */
    protected final void setupPaints(@NonNull Paint strokePaint, @Nullable Paint fillPaint, @NonNull Matrix inverseImageToViewMatrix, float documentToImageScale) {
        setupPaint(strokePaint, inverseImageToViewMatrix, documentToImageScale);
        if (fillPaint != null) {
            fillPaint.setColor(fillColor);
            // A fillColor of 0 is fully transparent, so its alpha is left at 0; any other fill
            // takes the stroke's alpha (alpha 0.5 rounds to 128), replacing the alpha bits of
            // fillColor.
            if (fillColor != 0) {
                fillPaint.setAlpha(strokePaint.getAlpha());
            }
        }
    }

}
