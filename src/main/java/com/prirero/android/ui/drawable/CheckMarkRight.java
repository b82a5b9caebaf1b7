/*
 * Draws a corner badge: a filled triangle along the top edge in the background colour, with a
 * check mark of two stroked lines set right of centre. Colours passed as null keep the defaults.
 * draw resets the bounds to the full canvas on each call, so the geometry scales with the canvas
 * size. Alpha and colour filters are ignored.
 */
package com.prirero.android.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CheckMarkRight extends Drawable {

    private int backgroundColor = Color.parseColor("#fb4f15");
    private int checkColor = Color.WHITE;

    public CheckMarkRight() { }

    /**
     * A null argument keeps the default background.
     */
    public CheckMarkRight(Integer background) {
        if(background != null)
            this.backgroundColor = background;
    }

    public CheckMarkRight(Integer background, Integer check) {
        if(background != null)
            this.backgroundColor = background;
        if(check != null)
            this.checkColor = check;
    }

    private Path getBackground() {
        Rect dimensions = getBounds();
        // p3 uses the height for x as well, so it hits the bottom right corner only on a square
        // canvas.
        int width = dimensions.right - dimensions.left;
        int height = dimensions.bottom - dimensions.top;


        Point p1 = new Point(0, 0);
        Point p2 = new Point(width, 0);
        Point p3 = new Point(height, height);

        // The path is left open; filling closes it back to the origin.
        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);

        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        // Overrides any bounds set by a container.
        setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        Paint background = new Paint();
        background.setAntiAlias(true);
        background.setStyle(Paint.Style.FILL_AND_STROKE);
        background.setColor(backgroundColor);

        canvas.drawPath(getBackground(), background); //draw triangle background

        Paint checkMarkPaint = new Paint();
        checkMarkPaint.setColor(checkColor);
        checkMarkPaint.setAntiAlias(true);
        // Stroke width is a tenth of the width, using integer division: 100 px gives 10.
        checkMarkPaint.setStrokeWidth(getBounds().right / 10);
        checkMarkPaint.setStyle(Paint.Style.STROKE);

        // On a 100×100 canvas: p1 = (50+20, 45) = (70, 45), p2 = (54, 29) and p3 = (95, 20). The
        // second stroke starts at (65, 45), so both strokes stay above the triangle's diagonal.
        Point p1 = new Point(getBounds().centerX() + getBounds().right / 5, getBounds().centerY() - getBounds().bottom / 20);
        Point p2 = new Point(p1.x - getBounds().right / 6, p1.y - getBounds().bottom / 6);
        Point p3 = new Point(p1.x + getBounds().right / 4, p1.y - getBounds().bottom / 4);

        canvas.drawLine(p1.x, p1.y, p2.x, p2.y, checkMarkPaint); //draw first part of V
        canvas.drawLine(p1.x - getBounds().right / 20, p1.y, p3.x, p3.y, checkMarkPaint); //draw second part
    }

    @Override
    public void setAlpha(int alpha) { }

    @Override
    public void setColorFilter(ColorFilter cf) { }

    @Override
    public int getOpacity() {
        // 0 equals PixelFormat.UNKNOWN.
        return 0;
    }
}
