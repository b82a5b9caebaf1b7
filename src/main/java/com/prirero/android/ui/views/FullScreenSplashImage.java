/*
 * Image view that crops its drawable to cover the whole display, centred, like center-crop but
 * measured against the screen size rather than the view's. The scale matrix is built on the first
 * frame change or drawable set once a drawable exists, and is then kept; setAlreadyRendered(false)
 * makes the next such call rebuild it.
 */
package com.prirero.android.ui.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

public class FullScreenSplashImage extends AppCompatImageView {
    private boolean alreadyRendered = false;

    public FullScreenSplashImage(Context context) {
        this(context, null, 0);
    }

    public FullScreenSplashImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullScreenSplashImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setupScaleMatrix() {
        // check if set yet
        Drawable drawable = getDrawable();
        // Returning here leaves alreadyRendered false, so a later call tries again.
        if (drawable == null) {
            return;
        }
        Matrix matrix = new Matrix();
        int dwidth = drawable.getIntrinsicWidth();
        int dheight = drawable.getIntrinsicHeight();

        // get size of the screen
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int vwidth = size.x;
        int vheight = size.y;

        // The larger ratio makes the image cover both sides: a 540x540 drawable on a 1080x1920
        // screen scales by 1920/540, about 3.56, to 1920x1920, and the sides are cropped.
        float scale = Math.max(vheight / (float) dheight, vwidth / (float) dwidth);

        // Move the image centre to the origin, scale it there, then move it to the screen centre.
        matrix.setTranslate(-dwidth / 2f, -dheight / 2f);
        matrix.postScale(scale, scale, 0, 0);
        matrix.postTranslate(vwidth / 2f, vheight / 2f);

        setImageMatrix(matrix);
        alreadyRendered = true;
    }

    public void setAlreadyRendered(boolean alreadyRendered) {
        this.alreadyRendered = alreadyRendered;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (!alreadyRendered) {
            setupScaleMatrix();
        }
        return super.setFrame(l, t, r, b);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (!alreadyRendered) {
            setupScaleMatrix();
        }
    }
}
