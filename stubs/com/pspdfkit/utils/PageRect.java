// Stand-in for the PDF SDK's PageRect, which is not served: only the members the tree calls.
package com.pspdfkit.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;

/** A rectangle in page coordinates, with its mapping to screen coordinates; sorts in reading order. */
public class PageRect implements Comparable<PageRect> {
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

    /** Reading order on the page: higher rects first (PDF y grows upwards), then from the left. */
    @Override
    public int compareTo(@NonNull PageRect other) {
        int byTop = Float.compare(other.pageRect.top, pageRect.top);
        return byTop != 0 ? byTop : Float.compare(pageRect.left, other.pageRect.left);
    }
}
