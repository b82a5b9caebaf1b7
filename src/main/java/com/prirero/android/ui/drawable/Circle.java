package com.prirero.android.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.prirero.android.helpers.Themer;

/**
 * A filled dot, as large as fits centred in the bounds, used as the "unread" orb of message rows.
 * Without a colour it takes the event's primary colour, or blue when none was themed yet.
 */
public class Circle extends Drawable {

    /**
     * Used when neither a colour was passed nor a primary colour is themed.
     */
    private static final int DEFAULT_COLOR = Color.rgb(0x21, 0x96, 0xF3);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Circle() {
        this(Themer.getColorPrimary());
    }

    /**
     * A null colour falls back to DEFAULT_COLOR rather than failing.
     */
    public Circle(Integer color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color != null ? color : DEFAULT_COLOR);
    }

    @Override
    public void draw(Canvas canvas) {
        // Half the smaller side, so the dot fits bounds that are not square: 40 by 30 bounds give
        // a radius of 15.
        float radius = Math.min(getBounds().width(), getBounds().height()) / 2f;
        canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        // Redraws at once with the new alpha.
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The area around the dot stays transparent, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
