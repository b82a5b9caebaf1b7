/*
 * Turns a source drawable into a square bitmap in which the source image is cut out of a
 * translucent coloured disc, then draws that bitmap at the origin. All the work happens once in
 * the constructor: it rasterises the source, centres it in a padded square and paints the disc
 * with SRC_OUT. After that, only the paint's alpha and colour filter can change.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public final class HaloDrawable extends Drawable {

    @NonNull private final Bitmap haloBitmap;
    @NonNull private final Paint paint;

    public HaloDrawable(@NonNull Context context, @NonNull Drawable source, @ColorInt int haloColor) {
        // Retrieve a bitmap of the source drawable.
        Bitmap tempBitmap;
        // A BitmapDrawable that has a bitmap is used as is; any other source is rendered into a
        // new bitmap, which also overwrites the source's bounds.
        if (source instanceof BitmapDrawable && ((BitmapDrawable)source).getBitmap() != null) {
            tempBitmap = ((BitmapDrawable) source).getBitmap();
        } else {
            if (source.getIntrinsicWidth() <= 0 || source.getIntrinsicHeight() <= 0) {
                // A source with no positive intrinsic size gets a 1x1 bitmap, since createBitmap
                // rejects zero or negative dimensions.
                tempBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single pixel.
            } else {
                tempBitmap = Bitmap.createBitmap(source.getIntrinsicWidth(), source.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(tempBitmap);
            source.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            source.draw(canvas);
        }

        // Compute the halo size with a padding around the source bitmap.
        final int baseWidth = tempBitmap.getWidth();
        final int baseHeight = tempBitmap.getHeight();
        final int padding = UiUtils.dpToPx(context, 8);
        // The side of the square follows the width only, e.g. a 24 px wide source with 16 px
        // padding gives 24 + 2 * 16 = 56 and a radius of 28.
        final int haloSize = baseWidth + (padding * 2);
        final float haloRadius = haloSize / 2.0f;

        // Create halo bitmap.
        haloBitmap = Bitmap.createBitmap(haloSize, haloSize, Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setBounds(0, 0, haloSize, haloSize);

        Paint assistPaint = new Paint();
        assistPaint.setAntiAlias(true);
        // Keeps the halo colour's RGB but forces its alpha to 240.
        assistPaint.setColor(Color.argb(240, Color.red(haloColor), Color.green(haloColor), Color.blue(haloColor)));
        assistPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        final Canvas canvas = new Canvas(haloBitmap);
        canvas.drawBitmap(tempBitmap, (haloSize - baseWidth) / 2.0f, (haloSize - baseHeight) / 2.0f, null);
        // SRC_OUT keeps the circle colour only where the bitmap is transparent and clears it where
        // the source is opaque, so the image becomes a hole in the disc.
        canvas.drawCircle(haloRadius, haloRadius, haloRadius, assistPaint);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawBitmap(haloBitmap, 0, 0, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return haloBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return haloBitmap.getHeight();
    }
}
