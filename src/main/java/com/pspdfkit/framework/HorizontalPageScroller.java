/*
 * Places all pages side by side in one row and maps scroll, fling, double-tap and pinch gestures
 * onto the offsetX, offsetY and zoom fields shared with PageScroller. The constructor stores each
 * page's unzoomed left edge in pageOffsets, and getPageLeft and getPageTop combine these with zoom
 * and the offsets. Scrolls, flings and page jumps only start the shared Scroller.
 * PageScroller.computeScroll then clamps the offsets to the bounds defined here and lays out the
 * pages again. A pinch runs beginZoom, then updateZoom for each step, then the inherited endZoom.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

public final class HorizontalPageScroller extends PageScroller {
    private final PointF gestureCurrentPoint;
    /**
     * Pinch focus in PDF coordinates of pivotPage, fixed in beginZoom and compared against in each
     * updateZoom.
     */
    private final PointF gestureStartPoint;
    /**
     * Left edge of each page at zoom 1, spacing included.
     */
    private int[] pageOffsets;
    private final Matrix scaleMatrix;

    public HorizontalPageScroller(@NonNull DocumentView documentView, int viewWidth, int viewHeight, float minZoom, float maxZoom, int pageSpacing, boolean fitWithinBounds) {
        super(documentView, viewWidth, viewHeight, minZoom, maxZoom, pageSpacing, fitWithinBounds);
        this.gestureStartPoint = new PointF();
        this.gestureCurrentPoint = new PointF();
        this.scaleMatrix = new Matrix();
        // Content height is that of the tallest page, and getPageTop centres shorter pages in that
        // band.
        for (Size size : this.scaledPageSizes) {
            if (size.height > this.contentHeight) {
                this.contentHeight = size.height * 1.0f;
            }
        }
        this.contentWidth *= 1.0f;
        // Centres the row vertically: a 1000 px view with 800 px content gives offsetY 100.
        this.offsetY = (viewHeight - ((int) this.contentHeight)) / 2;
        int pageCount = this.document.getPageCount();
        this.pageOffsets = new int[pageCount];
        // Slot 0 and the last page are read unconditionally, so the document needs at least one
        // page.
        this.pageOffsets[0] = 0;
        for (int page = 1; page < pageCount; page++) {
            // Each page's offset is the previous offset plus that page's width plus pageSpacing.
            // For example, widths 600 and 600 with spacing 20 give offsets 0, 620, 1240.
            this.pageOffsets[page] = (int) (this.pageOffsets[page - 1] + this.scaledPageSizes.get(page - 1).width + pageSpacing);
        }
        int lastPage = pageCount - 1;
        // fitWidth and fitHeight keep this zoom 1 size for endZoom to restore.
        this.fitHeight = this.contentHeight;
        float fittedWidth = (this.pageOffsets[lastPage] + this.scaledPageSizes.get(lastPage).width) * 1.0f;
        this.fitWidth = fittedWidth;
        this.contentWidth = fittedWidth;
    }

    /**
     * With 3000 px content in a 1000 px view this is -2000, which brings the last page to the
     * right edge. Narrower content gets the centring offset, which equals the maximum, so the row
     * cannot move sideways.
     */
    @Override
    public final int getMinOffsetX() {
        return (int) (this.contentWidth > ((float) this.viewWidth) ? this.viewWidth - this.contentWidth : (this.viewWidth - this.contentWidth) / 2.0f);
    }

    /**
     * Taller content may move up by its overflow. Shorter content may sit anywhere from 0 to the
     * spare height (0 to 200 for 800 px in 1000 px), and snapIntoPlace re-centres it.
     */
    @Override
    public final int getMinOffsetY() {
        return Math.min(0, this.viewHeight - ((int) this.contentHeight));
    }

    @Override
    public final int getMaxScrollPositionX() {
        // This is the maximum x offset: 0 when the content overflows, or the centring offset
        // otherwise.
        return (int) (this.contentWidth > ((float) this.viewWidth) ? 0.0f : (this.viewWidth - this.contentWidth) / 2.0f);
    }

    @Override
    public final int getMaxScrollPositionY() {
        return Math.max(0, this.viewHeight - ((int) this.contentHeight));
    }

    @Override
    public final int findPageAt(int x, int y) {
        int length;
        // If the first page starts at or right of the view edge, or the last page ends inside the
        // view, the first or last page wins. Otherwise it is the page spanning the point (x + half
        // the view width).
        if (getPageLeft(0) >= 0) {
            return 0;
        }
        if (getPageLeft(this.pageOffsets.length - 1) + getScaledPageWidth(this.pageOffsets.length - 1) <= this.viewWidth) {
            length = this.pageOffsets.length;
        } else {
            // computeScroll passes (0, 0), so there the probe is the view's horizontal centre.
            int centerX = x + (this.viewWidth / 2);
            if (centerX < getPageLeft(0)) {
                return 0;
            }
            for (int page = 0; page < this.pageOffsets.length - 1; page++) {
                if (getPageLeft(page) <= centerX && centerX < getPageLeft(page + 1)) {
                    return page;
                }
            }
            length = this.pageOffsets.length;
        }
        return length - 1;
    }

    /**
     * contentHeight is already zoomed, so the page height is zoomed to match. A page taller than
     * the band sits at its top.
     */
    @Override
    public final int getPageTop(@IntRange(from = 0) int page) {
        return ((int) Math.max((this.contentHeight - (this.scaledPageSizes.get(page).height * this.zoom)) / 2.0f, 0.0f)) + this.offsetY;
    }

    /**
     * Spacing does not scale with zoom: offsets 0, 620, 1240 with spacing 20 and zoom 2 put page 2
     * at (1240 - 40) * 2 + 40 = 2440, plus offsetX.
     */
    @Override
    public final int getPageLeft(@IntRange(from = 0) int page) {
        return ((int) (((this.pageOffsets[page] - (page * this.pageSpacing)) * this.zoom) + (page * this.pageSpacing))) + this.offsetX;
    }

    @Override
    public final void scrollToPage(@IntRange(from = 0) int page, boolean animated) {
        // Scrolls so that the page is centred horizontally in the view.
        int pageLeft = getPageLeft(page) + ((getScaledPageWidth(page) - this.view.getWidth()) / 2);
        // The delta is -pageLeft because pageLeft already includes offsetX. A 600 px page at 1240
        // in a 1000 px view gives 1040, which leaves its left edge at 200.
        this.scroller.forceFinished(true);
        this.scroller.startScroll(this.offsetX, this.offsetY, -pageLeft, 0, animated ? 200 : 0);
        ViewCompat.postInvalidateOnAnimation(this.view);
    }

    /**
     * Only re-centres vertically, and only when the content fits the view height; the rest is left
     * to the clamping in computeScroll.
     */
    @Override
    public final void snapIntoPlace(boolean animated) {
        if (this.contentHeight <= this.viewHeight) {
            int centredOffsetY = (this.viewHeight - ((int) this.contentHeight)) / 2;
            if (centredOffsetY != this.offsetY) {
                this.scroller.forceFinished(true);
                this.scroller.startScroll(this.offsetX, this.offsetY, 0, centredOffsetY - this.offsetY, animated ? 200 : 0);
                ViewCompat.postInvalidateOnAnimation(this.view);
            }
        }
    }

    @Override
    public final boolean handleScroll(int dx, int dy) {
        this.scroller.forceFinished(true);
        // A diagonal drag while the content fits vertically keeps only its horizontal part. Deltas
        // are negated because a positive dx lowers offsetX.
        if (dx != 0 && dy != 0 && this.viewHeight >= this.contentHeight) {
            dy = 0;
        }
        this.scroller.startScroll(this.offsetX, this.offsetY, -dx, -dy, 0);
        ViewCompat.postInvalidateOnAnimation(this.view);
        return true;
    }

    @Override
    public final boolean handleFling(int velocityX, int velocityY) {
        // Ignored during a pinch; handleDown clears the flag.
        if (this.gestureActive) {
            return false;
        }
        this.scroller.forceFinished(true);
        // Short content keeps y at offsetY and drops the vertical part of a diagonal fling. Each
        // bound allows 200 px past the scroll range.
        if (this.viewHeight > this.contentHeight) {
            if (velocityX != 0 && velocityY != 0) {
                velocityY = 0;
            }
            this.scroller.fling(this.offsetX, this.offsetY, (-velocityX) / 2, (-velocityY) / 2, getMinOffsetX() - 200, getMaxScrollPositionX() + 200, this.offsetY, this.offsetY);
        } else {
            this.scroller.fling(this.offsetX, this.offsetY, (-velocityX) / 2, (-velocityY) / 2, getMinOffsetX() - 200, getMaxScrollPositionX() + 200, getMinOffsetY() - 200, getMaxScrollPositionY() + 200);
        }
        ViewCompat.postInvalidateOnAnimation(this.view);
        return true;
    }

    @Override
    public final boolean handleDoubleTap(int x, int y) {
        // Runs when the base class found no bounds to zoom onto or the zoom is not initial.
        if (super.handleDoubleTap(x, y)) {
            return true;
        }
        if (this.zoom != this.initialZoom) {
            // contentHeight / zoom is the height at zoom 1. Its centred span and the current span
            // give the focus y for zooming back to initialZoom.
            int visibleHeight = (int) (this.contentHeight / this.zoom);
            int start = (this.viewHeight - visibleHeight) / 2;
            int focusY = PageAnimator.centerInRange(start, start + visibleHeight, this.offsetY, ((int) this.contentHeight) + this.offsetY);
            this.animator.animateZoom(x, focusY, this.zoom, this.initialZoom);
        } else {
            float targetZoom = this.zoom * 2.5f;
            // margin = offsetY * t / (t - 1) is the focus y that, if the zoom scales about the
            // focus, brings the content top to the view top: offsetY 120 and t 2.5 give 200, and
            // 200 + 2.5 * (120 - 200) = 0. The tap is clamped to [margin, viewHeight - margin], or
            // the view centre is used if that range is empty.
            int margin = (int) (this.offsetY * (targetZoom / (targetZoom - 1.0f)));
            int focusY = margin >= this.viewHeight - margin ? this.viewHeight / 2 : MathUtils.clamp(y, margin, this.viewHeight - margin);
            this.animator.animateZoom(x, focusY, this.zoom, targetZoom);
        }
        return true;
    }

    /**
     * gestureActive blocks flings, and touchX and touchY feed the later refocus in endZoom. The
     * focus becomes a PDF point of the current page, which updateZoom holds under the fingers.
     */
    @Override
    public final boolean beginZoom(float scale, float focusX, float focusY) {
        this.gestureActive = true;
        this.zooming = true;
        this.touchX = focusX;
        this.touchY = focusY;
        this.pivotPage = getCurrentPage();
        this.gestureStartPoint.set(focusX, focusY);
        this.view.getPdfToViewTransformation(this.pivotPage, this.scaleMatrix, true);
        MatrixUtils.viewToPdfPoint(this.gestureStartPoint, this.scaleMatrix);
        return true;
    }

    @Override
    public final boolean updateZoom(float scale, float focusX, float focusY) {
        this.zooming = true;
        // A step that clamps to the same zoom returns without scrolling or relayout.
        float newZoom = MathUtils.clamp(this.zoom * scale, this.minZoom, this.maxZoom);
        if (newZoom == this.zoom) {
            return true;
        }
        float scaleChange = newZoom / this.zoom;
        this.zoom = newZoom;
        // Three 600 px pages with spacing 20 span 1840; doubling the zoom gives (1840 - 40) * 2 +
        // 40 = 3640, matching getPageLeft.
        this.contentWidth = ((this.contentWidth - ((this.view.getPageCount() - 1) * this.pageSpacing)) * scaleChange) + ((this.view.getPageCount() - 1) * this.pageSpacing);
        this.contentHeight *= scaleChange;
        this.gestureCurrentPoint.set(focusX, focusY);
        // Under the new zoom the focus maps to another PDF point. The PDF distance back to the
        // start point, in view pixels, is the scroll that puts the start point back under the
        // focus. The y part is negated to turn the PDF y direction into view y direction.
        this.view.getPdfToViewTransformation(this.pivotPage, this.scaleMatrix, true);
        MatrixUtils.viewToPdfPoint(this.gestureCurrentPoint, this.scaleMatrix);
        int dx = (int) MatrixUtils.pdfToViewDistance(this.gestureCurrentPoint.x - this.gestureStartPoint.x, this.scaleMatrix);
        int dy = (int) (-MatrixUtils.pdfToViewDistance(this.gestureCurrentPoint.y - this.gestureStartPoint.y, this.scaleMatrix));
        this.scroller.forceFinished(true);
        this.scroller.startScroll(this.offsetX, this.offsetY, dx, dy, 0);
        // Children are remeasured and placed right away; onZoomChanged gets false here and true
        // from endZoom.
        int childCount = this.view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            PageLayout pageLayout = this.view.getChildPageLayout(i);
            layoutPageSize(pageLayout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutPage(pageLayout);
            pageLayout.onZoomChanged(false);
            ViewCompat.postInvalidateOnAnimation(pageLayout);
        }
        return true;
    }

    @Override
    @NonNull
    public final RectF toViewRect(@NonNull RectF pageRect) {
        // Works on a copy. A rect taller than the current page is centred on it: height 1000 on an
        // 800 page puts its top at -100. Otherwise it moves up until it ends within the page, but
        // not past 0, so 700..900 becomes 600..800.
        RectF viewRect = new RectF(pageRect);
        float pageHeight = getScaledPageHeight(getCurrentPage());
        float deltaY;
        if (pageHeight < viewRect.height()) {
            deltaY = -(viewRect.top + (int) (viewRect.height() - pageHeight) / 2);
        } else {
            deltaY = -Math.min(viewRect.top, Math.max(viewRect.bottom - pageHeight, 0.0f));
        }
        // A rect reaching past contentWidth is pulled left by the overshoot; one starting left of
        // offsetX is moved to start there.
        float deltaX = this.contentWidth < viewRect.right ? this.contentWidth - viewRect.right : -Math.min(viewRect.left - this.offsetX, 0.0f);
        viewRect.top += deltaY;
        viewRect.bottom += deltaY;
        viewRect.left += deltaX;
        viewRect.right += deltaX;
        return viewRect;
    }
}
