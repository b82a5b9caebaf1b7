/*
 * Draws a ">" chevron. It fills the canvas with the background colour, transparent by default,
 * then strokes two lines from the top-left and bottom-left corners to the centre. Bounds are reset
 * to the canvas on every draw, and alpha and colour filters are ignored.
 */
package com.prirero.android.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class RightArrow extends Drawable {

    private int linesColor = Color.DKGRAY;
    private int backgroundColor = Color.TRANSPARENT;

    public RightArrow() { }
    public RightArrow(Integer linesColor) {
        if(linesColor != null) {
            this.linesColor = linesColor;
        }
    }
    /**
     * Takes the background first and the lines colour second, while the one-argument constructor
     * sets only the lines colour.
     */
    public RightArrow(Integer background, Integer linesColor) {
        if(linesColor != null)
            this.linesColor = linesColor;
        if(background != null)
            this.backgroundColor = background;
    }

    @Override
    public void draw(Canvas canvas) {
        setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        canvas.drawColor(backgroundColor);

        Paint paint = new Paint();
        paint.setColor(this.linesColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Example: 40 px tall gives a stroke of 4 and a quarter-stroke offset of 1.
        int strokeWidth = getBounds().height()/10;
        paint.setStrokeWidth(strokeWidth);

        // The upper line ends a quarter-stroke below the centre and the lower one starts a
        // quarter-stroke above it. At height 40 these are y = 21 and y = 19, so the strokes
        // overlap at the tip.
        canvas.drawLine(0, 0, getBounds().centerX(), getBounds().centerY()+strokeWidth/4, paint);
        canvas.drawLine(getBounds().centerX(), getBounds().centerY()-strokeWidth/4, 0, getBounds().height(), paint);
    }

    @Override
    public void setAlpha(int alpha) {   }

    @Override
    public void setColorFilter(ColorFilter cf) { }

    @Override
    public int getOpacity() {
        return 0;
    }
}
