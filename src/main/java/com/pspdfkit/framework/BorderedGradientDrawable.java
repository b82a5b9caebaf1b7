/*
 * A GradientDrawable with one fill colour, a border stroke and fixed size, whose drawn area is
 * shifted sideways by the end-edge stroke width. The constructor sets colour, size, corners and
 * stroke once. draw then either translates the canvas (offset mode) or rebuilds the bounds from
 * the current clip before handing off to GradientDrawable's own drawing.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public final class BorderedGradientDrawable extends GradientDrawable {
    // how thick the stroke for the end edges will be
    private final int strokeInset;
    private final boolean useCanvasOffset;
    private final boolean offsetLeft;
    private final boolean offsetRight;

    public BorderedGradientDrawable(@ColorInt int fillColor, @IntRange(from = 0) int width,
                                    @IntRange(from = 0) int height, @NonNull Paint borderPaint,
                                    @NonNull Paint startEndPaint, boolean useCanvasOffset,
                                    boolean offsetLeft, boolean offsetRight) {
        // Truncated to whole pixels, e.g. a stroke width of 2.7 gives an inset of 2.
        strokeInset = (int) startEndPaint.getStrokeWidth();
        this.useCanvasOffset = useCanvasOffset;
        this.offsetLeft = offsetLeft;
        this.offsetRight = offsetRight;
        setColor(fillColor);
        setBounds(0, 0, width, height);
        // rounded corners are only drawn when the canvas offset is used
        if (useCanvasOffset) {
            setCornerRadius(15f);
        }
        // The cast comes before the halving, so a border width of 5.0 yields a stroke of 5 / 2 =
        // 2.
        setStroke((int) borderPaint.getStrokeWidth() / 2, borderPaint.getColor());
    }

    @Override
    public void draw(Canvas canvas) {
        if (useCanvasOffset) {
            if (offsetLeft) {
                canvas.translate(-strokeInset, 0);
            }
            if (offsetRight) {
                canvas.translate(strokeInset, 0);
            }
        } else {
            Rect clipRect = new Rect(canvas.getClipBounds());
            // Shrinks the clip on every side, then the flags shift it, e.g. clip 0,0,100,40 with
            // inset 2 and offsetLeft becomes 2,2,98,38 and then 0,2,96,38.
            clipRect.inset(strokeInset, strokeInset);
            if (offsetLeft) {
                clipRect.offset(-strokeInset, 0);
            }
            if (offsetRight) {
                clipRect.offset(strokeInset, 0);
            }
            // In this mode the bounds are replaced on every draw, so the size given to the
            // constructor gives way to the canvas clip.
            setBounds(clipRect);
        }
        super.draw(canvas);
    }
}
