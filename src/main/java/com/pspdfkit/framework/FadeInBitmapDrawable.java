/*
 * Shows a bitmap that fades in over 100 ms, counted from creation, on top of an optional
 * placeholder. During the fade each draw paints the placeholder, then the bitmap at an alpha
 * proportional to the elapsed time, then requests another frame. Once the time is up, draw drops
 * the placeholder and paints the bitmap alone. Alpha and colour filter changes are forwarded to
 * the placeholder while it is kept.
 */
package com.pspdfkit.framework;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class FadeInBitmapDrawable extends BitmapDrawable
{
    private final long startTime;

    @Nullable private Drawable placeholder;
    /**
     * Alpha last set through setAlpha, 255 until then; the fade raises the bitmap's alpha up to
     * this value.
     */
    private int placeholderAlpha;

    private boolean animate;

    public FadeInBitmapDrawable( @NonNull Resources res, Bitmap bitmap, @Nullable Drawable placeholder, boolean animate )
    {
        super( res, bitmap );

        this.placeholderAlpha = 255;

        // Without animation the placeholder is never kept, so it is neither sized nor drawn.
        if (animate)
            this.placeholder = placeholder;
        this.animate = animate;

        // The clock starts at construction, so a drawable first drawn more than 100 ms later shows
        // no fade.
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    public void draw( Canvas canvas )
    {
        if (!animate)
        {
            super.draw( canvas );
            return;
        }

        /* Fade progress, reaching 1 after 100 milliseconds */
        final float normalized = (SystemClock.uptimeMillis() - startTime) / 100f;
        if (normalized >= 1f )
        {
            // We are finished; from now on we just draw ourself
            animate = false;
            placeholder = null;
            super.draw( canvas );
            return;
        }

        if (placeholder != null)
            placeholder.draw(canvas);

        // Calls super directly, so the placeholder's alpha is left alone. E.g. 50 ms in with alpha
        // 255, the bitmap gets (int)(0.5 * 255) = 127, and the next line restores the full value.
        super.setAlpha( (int) (normalized * placeholderAlpha) );
        super.draw( canvas );
        super.setAlpha( placeholderAlpha );
        // Asks for the next frame so the fade advances until it is finished.
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange( Rect bounds )
    {
        if (placeholder != null)
            placeholder.setBounds( bounds );
        super.onBoundsChange( bounds );
    }

    @Override
    public void setAlpha( int alpha )
    {
        placeholderAlpha = alpha;
        if (placeholder != null)
            placeholder.setAlpha( alpha );
        super.setAlpha( alpha );
    }

    @Override
    public void setColorFilter( @Nullable ColorFilter cf )
    {
        super.setColorFilter( cf );
        if (placeholder != null)
            placeholder.setColorFilter( cf );
    }
}
