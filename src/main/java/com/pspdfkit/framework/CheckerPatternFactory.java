/*
 * Builds repeating BitmapShaders that lay a checkerboard under a possibly translucent fill colour,
 * so the fill's transparency stays visible. Tile sizes are converted from dp once in the
 * constructor, and each createShader call allocates a new tile bitmap.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

final class CheckerPatternFactory {
    private final int smallThreshold;
    private final int smallSize;
    private final int largeSize;

    public CheckerPatternFactory(@NonNull Context context) {
        smallThreshold = UiUtils.dpToPx(context, 36);
        smallSize = UiUtils.dpToPx(context, 3);
        largeSize = UiUtils.dpToPx(context, 8);
    }

    @NonNull
    public final BitmapShader createShader(@IntRange(from = 0) int width, @ColorInt int fillColor) {
        // Narrow targets get finer squares: a width below the 36 dp threshold picks the 3 dp tile,
        // and any other width picks the 8 dp tile.
        final int tileSize = (width < smallThreshold) ? smallSize : largeSize;
        final int bitmapSize = tileSize * 2;
        final Bitmap tile = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x22000000);

        final Canvas canvas = new Canvas(tile);
        final Rect r = new Rect(0, 0, tileSize, tileSize);
        canvas.drawRect(r, paint);
        // Moves the square diagonally, so the two squares sit top-left and bottom-right in the 2x2
        // tile.
        r.offset(tileSize, tileSize);
        canvas.drawRect(r, paint);

        r.set(0, 0, bitmapSize, bitmapSize);
        paint.setColor(fillColor);
        // The fill is painted over the squares, so they show through only where the fill colour is
        // not fully opaque.
        canvas.drawRect(r, paint);

        return new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }
}
