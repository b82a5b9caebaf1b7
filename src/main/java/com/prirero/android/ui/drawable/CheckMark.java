/*
 * Draws a corner badge: a filled triangle over the canvas's top-left half in the background
 * colour, with a check mark made of two stroked lines inside it. Colours passed as null keep the
 * defaults. draw resets the bounds to the full canvas on each call, so all geometry scales with
 * the canvas size. Alpha and colour filters are ignored.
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

public class CheckMark extends Drawable {

    private int backgroundColor = Color.parseColor("#fb4f15");
    private int checkColor = Color.WHITE;

    public CheckMark() { }

    /**
     * A null argument keeps the default background.
     */
    public CheckMark(Integer background) {
        if(background != null)
            this.backgroundColor = background;
    }

    public CheckMark(Integer background, Integer check) {
        if(background != null)
            this.backgroundColor = background;
        if(check != null)
            this.checkColor = check;
    }

    /**
     * The path is not closed explicitly; filling closes it back to the origin. Because draw sets
     * the bounds from 0, width and height equal the canvas size.
     */
    private Path getBackground() {
        Rect dimensions = getBounds();
        // p2 is the top right corner and p3 the bottom left corner.
        int width = dimensions.right - dimensions.left;
        int height = dimensions.bottom - dimensions.top;


        Point p1 = new Point(0, 0);
        Point p2 = new Point(width, 0);
        Point p3 = new Point(0, height);

        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);

        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        // Overrides any bounds set by a container, so the badge always spans the whole canvas.
        setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        Paint background = new Paint();
        background.setAntiAlias(true);
        background.setStyle(Paint.Style.FILL_AND_STROKE);
        background.setColor(backgroundColor);

        canvas.drawPath(getBackground(), background);



        Paint checkMarkPaint = new Paint();
        checkMarkPaint.setColor(checkColor);
        checkMarkPaint.setAntiAlias(true);
        // Stroke width is a tenth of the width, using integer division: 100 px gives 10.
        checkMarkPaint.setStrokeWidth(getBounds().right / 10);
        checkMarkPaint.setStyle(Paint.Style.STROKE);

        // On a 100×100 canvas: p1 = (50−20, 50−5) = (30, 45), p2 = (16, 31) and p3 = (55, 20). The
        // second stroke starts at (25, 45), so both strokes stay inside the top-left triangle.
        Point p1 = new Point(getBounds().centerX() - getBounds().right / 5, getBounds().centerY() - getBounds().bottom / 20);
        Point p2 = new Point(p1.x - getBounds().right / 7, p1.y - getBounds().bottom / 7);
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
