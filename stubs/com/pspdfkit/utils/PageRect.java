// Stand-in for the PDF SDK's PageRect, which is not served: only the members the tree calls.
package com.pspdfkit.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;

/** A rectangle in page coordinates, with its mapping to screen coordinates. */
public class PageRect {
    @NonNull private final RectF pageRect = new RectF();
    @NonNull private final RectF screenRect = new RectF();

    public PageRect() {
    }

    public PageRect(@NonNull RectF pageRect) {
        this.pageRect.set(pageRect);
    }

    public PageRect(float left, float top, float right, float bottom) {
        this.pageRect.set(left, top, right, bottom);
    }

    @NonNull
    public RectF getPageRect() {
        return pageRect;
    }

    @NonNull
    public RectF getScreenRect() {
        return screenRect;
    }

    public void set(@NonNull RectF pageRect) {
        this.pageRect.set(pageRect);
    }

    public void set(@NonNull PageRect other) {
        this.pageRect.set(other.pageRect);
        this.screenRect.set(other.screenRect);
    }

    /** Maps the page rectangle to the screen with the page-to-view matrix. */
    public void updateScreenRect(@NonNull Matrix pageToViewMatrix) {
        pageToViewMatrix.mapRect(screenRect, pageRect);
    }

    /** Maps the screen rectangle back to the page with the page-to-view matrix. */
    public void updatePageRect(@NonNull Matrix pageToViewMatrix) {
        Matrix inverse = new Matrix();
        pageToViewMatrix.invert(inverse);
        inverse.mapRect(pageRect, screenRect);
    }
}
