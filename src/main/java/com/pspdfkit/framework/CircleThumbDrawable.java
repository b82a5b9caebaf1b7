/*
 * Draws a circular thumb, centred in its bounds: a shadow disc, a fill disc and a thin ring.
 * updatePaints recomputes every paint setting. The constructor, bounds changes, state changes and
 * setAlpha each call it, which keeps alpha, the enabled state and the fill shader in step. A fill
 * colour with any transparency is painted through a checker-pattern shader whose tile size follows
 * the current bounds width.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
public final class CircleThumbDrawable extends Drawable {

    @IntRange(from = 0, to = 255)
    private int alpha = 255;
    @ColorInt
    private final int borderColor;
    @ColorInt
    private final int fillColor;
    @NonNull
    private final Paint fillPaint;
    @NonNull
    private final Paint borderPaint;
    @NonNull
    private final Paint shadowPaint;
    @Nullable
    private CheckerPatternFactory shaderFactory;

    private final int radius;
    private final int innerRadius;

    private boolean enabled = true;

    public CircleThumbDrawable(@NonNull Context context, @ColorInt int borderColor, @ColorInt int fillColor) {
        this(context, borderColor, fillColor, 10);
    }

    public CircleThumbDrawable(@NonNull Context context, @ColorInt int borderColor, @ColorInt int fillColor, int innerRadiusDp) {
        this.borderColor = borderColor;
        this.fillColor = fillColor;
        this.fillPaint = new Paint();
        this.borderPaint = new Paint();
        this.shadowPaint = new Paint();

        // Prepare border paint.
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        final int borderWidth = UiUtils.dpToPx(context, 1);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setAntiAlias(true);

        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.WHITE);

        // Calculate thumb radius dp/sp to pixels.
        radius = UiUtils.dpToPx(context, 8);
        innerRadius = UiUtils.dpToPx(context, innerRadiusDp);

        // If needed, prepare factory to create checker patterns.
        if (Color.alpha(fillColor) != 255) {
            shaderFactory = new CheckerPatternFactory(context);
        }

        updatePaints();
    }

    @SuppressWarnings("deprecation")
    private void updatePaints() {
        // The reset discards the previous shader, whose tile size depended on the old bounds
        // width.
        fillPaint.reset();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        if (shaderFactory == null) {
            fillPaint.setColor(fillColor);
        } else {
            // Before bounds are set the width is 0, which picks the small tile; onBoundsChange
            // rebuilds the shader with the real width.
            fillPaint.setShader(shaderFactory.createShader(getBounds().width(), fillColor));
        }
        // In the plain-colour branch the fill colour is fully opaque, so overwriting its alpha
        // loses nothing. With a shader, the paint alpha scales the shader output.
        fillPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        shadowPaint.setColor(enabled ? Color.WHITE : Color.GRAY);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updatePaints();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // The drawable counts as enabled only when state_enabled appears in the set; any other
        // set, including an empty one, counts as disabled.
        boolean newEnabled = false;
        for (int arg : state) {
            if (arg == android.R.attr.state_enabled) {
                newEnabled = true;
                break;
            }
        }
        boolean changed = newEnabled != enabled;
        enabled = newEnabled;
        updatePaints();
        // Tells setState whether the enabled flag flipped, since that is the only state the look
        // depends on.
        return changed;
    }

    @Override
    public boolean isStateful() {
        return true;
    }


    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        this.alpha = alpha;
        updatePaints();
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final int viewWidth = getBounds().width();
        final int viewHeight = getBounds().height();
        final float cX = viewWidth / 2.0f;
        final float cY = viewHeight / 2.0f;
        // Painted back to front: a shadow disc one pixel smaller than the fill, then the fill
        // disc, then the ring outline at innerRadius.
        canvas.drawCircle(cX, cY, radius-1, shadowPaint);
        canvas.drawCircle(cX, cY, radius, fillPaint);
        canvas.drawCircle(cX, cY, innerRadius, borderPaint);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Only the fill is filtered; the shadow and the ring keep their colours.
        fillPaint.setColorFilter(cf);
    }
}
