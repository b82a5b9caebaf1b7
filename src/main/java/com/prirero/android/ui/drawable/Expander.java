package com.prirero.android.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A downward "v" chevron telling that a row can be expanded, drawn in the given colour (dark grey
 * when null), like RightArrow but pointing down.
 */
public class Expander extends Drawable {

    private int linesColor = Color.DKGRAY;

    public Expander() { }

    public Expander(Integer linesColor) {
        if (linesColor != null) {
            this.linesColor = linesColor;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // A new paint is built on each draw, so the current colour and bounds always apply.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(linesColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        float width = getBounds().width();
        float height = getBounds().height();
        // The stroke is a tenth of the smaller side, as for RightArrow; the chevron keeps half a
        // stroke clear of the edges so it is not clipped.
        float strokeWidth = Math.max(1f, Math.min(width, height) / 10f);
        // A tenth of the smaller side, never under one pixel: 48 by 24 bounds give 2.4, 8 by 8
        // bounds give 1.
        paint.setStrokeWidth(strokeWidth);

        // The arms end one stroke width inside each side, leaving room for the round caps.
        float left = getBounds().left + strokeWidth;
        float right = getBounds().right - strokeWidth;
        // The arms start a third of the way down and meet at two thirds: a height of 30 puts them
        // at 10 and 20 below the top.
        float top = getBounds().top + height / 3f;
        float bottom = getBounds().top + height * 2f / 3f;

        Path path = new Path();
        path.moveTo(left, top);
        // The tip sits at the exact horizontal centre.
        path.lineTo(getBounds().exactCenterX(), bottom);
        path.lineTo(right, top);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) { }

    @Override
    public void setColorFilter(ColorFilter cf) { }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
