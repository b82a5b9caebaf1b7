/*
 * Stacks all pages in one column, each centred within the width of the widest page. It mirrors
 * HorizontalPageScroller, with the same shared state and call order but the axes swapped.
 * pageOffsets holds unzoomed top edges, and getPageTop and getPageLeft turn them into current
 * positions. The bound methods here give PageScroller.computeScroll the range to which it clamps
 * offsetX and offsetY. A pinch runs beginZoom, then updateZoom, then the inherited endZoom.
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

public final class VerticalPageScroller extends PageScroller {
    private final PointF gestureCurrentPoint;
    /**
     * Pinch focus in PDF coordinates of pivotPage, set in beginZoom.
     */
    private final PointF gestureStartPoint;
    /**
     * Top edge of each page at zoom 1, spacing included.
     */
    private int[] pageOffsets;
    private final Matrix scaleMatrix;

    public VerticalPageScroller(@NonNull DocumentView documentView, int viewWidth, int viewHeight, float minZoom, float maxZoom, int pageSpacing, boolean fitWithinBounds) {
        super(documentView, viewWidth, viewHeight, minZoom, maxZoom, pageSpacing, fitWithinBounds);
        this.gestureStartPoint = new PointF();
        this.gestureCurrentPoint = new PointF();
        this.scaleMatrix = new Matrix();
        for (Size size : this.scaledPageSizes) {
            if (size.width > this.contentWidth) {
                this.contentWidth = size.width;
            }
        }
        this.contentWidth *= 1.0f;
        // Centres the column: a 1000 px view with an 800 px widest page gives offsetX 100.
        this.offsetX = (viewWidth - ((int) this.contentWidth)) / 2;
        int pageCount = this.document.getPageCount();
        this.pageOffsets = new int[pageCount];
        // Slot 0 and the last page are read unconditionally, so the document needs at least one
        // page.
        this.pageOffsets[0] = 0;
        for (int page = 1; page < pageCount; page++) {
            // Heights are truncated page by page: a first page 792.5 tall with spacing 20 puts the
            // second page at 0 + 792 + 20 = 812.
            this.pageOffsets[page] = this.pageOffsets[page - 1] + ((int) this.scaledPageSizes.get(page - 1).height) + pageSpacing;
        }
        int lastPage = pageCount - 1;
        // Content height is the last top plus the last page's height. fitHeight and fitWidth keep
        // this zoom 1 size for endZoom.
        this.contentHeight = (this.pageOffsets[lastPage] + this.scaledPageSizes.get(lastPage).height) * 1.0f;
        this.fitHeight = this.contentHeight;
        this.fitWidth = this.contentWidth;
    }

    /**
     * Narrow content may sit between 0 and the spare width; wide content may move left by its
     * overflow.
     */
    @Override
    public final int getMinOffsetX() {
        return Math.min(0, this.viewWidth - ((int) this.contentWidth));
    }

    /**
     * With 3000 px content in a 1000 px view this is -2000. Shorter content gets the centring
     * offset, equal to the maximum, so it cannot move vertically.
     */
    @Override
    public final int getMinOffsetY() {
        return (int) (this.contentHeight > ((float) this.viewHeight) ? this.viewHeight - this.contentHeight : (this.viewHeight - this.contentHeight) / 2.0f);
    }

    @Override
    public final int getMaxScrollPositionX() {
        return Math.max(0, this.viewWidth - ((int) this.contentWidth));
    }

    @Override
    public final int getMaxScrollPositionY() {
        return (int) (this.contentHeight > ((float) this.viewHeight) ? 0.0f : (this.viewHeight - this.contentHeight) / 2.0f);
    }

    @Override
    public final int findPageAt(int x, int y) {
        int length;
        // Returns the first page while it starts at or below the top edge, and the last page once
        // it ends inside the view. Otherwise it is the page spanning the point (y + half the view
        // height).
        if (getPageTop(0) >= 0) {
            return 0;
        }
        if (getPageTop(this.pageOffsets.length - 1) + getScaledPageHeight(this.pageOffsets.length - 1) <= this.viewHeight) {
            length = this.pageOffsets.length;
        } else {
            // computeScroll passes (0, 0), so there the probe is the view's vertical centre.
            int centerY = y + (this.viewHeight / 2);
            if (centerY < getPageTop(0)) {
                return 0;
            }
            for (int page = 0; page < this.pageOffsets.length - 1; page++) {
                if (getPageTop(page) <= centerY && centerY < getPageTop(page + 1)) {
                    return page;
                }
            }
            length = this.pageOffsets.length;
        }
        return length - 1;
    }

    /**
     * Spacing does not scale: tops 0, 620, 1240 with spacing 20 and zoom 2 put page 2 at (1240 -
     * 40) * 2 + 40 = 2440, plus offsetY.
     */
    @Override
    public final int getPageTop(@IntRange(from = 0) int page) {
        return (int) (((this.pageOffsets[page] - (this.pageSpacing * page)) * this.zoom) + (this.pageSpacing * page)) + this.offsetY;
    }

    /**
     * Centres the page in the zoomed content width: a 600 px page in 800 px content at zoom 1 sits
     * at 100 plus offsetX, and a wider page sits at 0.
     */
    @Override
    public final int getPageLeft(@IntRange(from = 0) int page) {
        return ((int) Math.max((this.contentWidth - (this.scaledPageSizes.get(page).width * this.zoom)) / 2.0f, 0.0f)) + this.offsetX;
    }

    @Override
    public final void scrollToPage(@IntRange(from = 0) int page, boolean animated) {
        // Scrolls so that the page is centred vertically in the view.
        int pageTop = getPageTop(page) + ((getScaledPageHeight(page) - this.view.getHeight()) / 2);
        // pageTop includes offsetY, so -pageTop is the needed delta. A 600 px page at 1240 in a
        // 1000 px view gives 1040, which leaves its top at 200.
        this.scroller.forceFinished(true);
        this.scroller.startScroll(this.offsetX, this.offsetY, 0, -pageTop, animated ? 200 : 0);
        ViewCompat.postInvalidateOnAnimation(this.view);
    }

    /**
     * Only re-centres horizontally, and only when the content fits the view width.
     */
    @Override
    public final void snapIntoPlace(boolean animated) {
        if (this.contentWidth <= this.viewWidth) {
            int centredOffsetX = (this.viewWidth - ((int) this.contentWidth)) / 2;
            if (centredOffsetX != this.offsetX) {
                this.scroller.forceFinished(true);
                this.scroller.startScroll(this.offsetX, this.offsetY, centredOffsetX - this.offsetX, 0, animated ? 200 : 0);
                ViewCompat.postInvalidateOnAnimation(this.view);
            }
        }
    }

    @Override
    public final boolean handleScroll(int dx, int dy) {
        this.scroller.forceFinished(true);
        // The horizontal part of a diagonal drag is kept only when the content is wider than the
        // view. Deltas are negated because the offsets move the content.
        this.scroller.startScroll(this.offsetX, this.offsetY, -((dx == 0 || dy == 0 || this.viewWidth < this.contentWidth) ? dx : 0), -dy, 0);
        ViewCompat.postInvalidateOnAnimation(this.view);
        return true;
    }

    @Override
    public final boolean handleFling(int velocityX, int velocityY) {
        // Ignored during a pinch until handleDown.
        if (this.gestureActive) {
            return false;
        }
        this.scroller.forceFinished(true);
        // Content narrower than the view keeps x at offsetX and drops the horizontal part of a
        // diagonal fling. Each bound allows 200 px past the scroll range.
        if (this.viewWidth > this.contentWidth) {
            if (velocityX != 0 && velocityY != 0) {
                velocityX = 0;
            }
            this.scroller.fling(this.offsetX, this.offsetY, (-velocityX) / 2, (-velocityY) / 2, this.offsetX, this.offsetX, getMinOffsetY() - 200, getMaxScrollPositionY() + 200);
        } else {
            this.scroller.fling(this.offsetX, this.offsetY, (-velocityX) / 2, (-velocityY) / 2, getMinOffsetX() - 200, getMaxScrollPositionX() + 200, getMinOffsetY() - 200, getMaxScrollPositionY() + 200);
        }
        ViewCompat.postInvalidateOnAnimation(this.view);
        return true;
    }

    @Override
    public final boolean handleDoubleTap(int x, int y) {
        if (super.handleDoubleTap(x, y)) {
            return true;
        }
        // When zoomed, it zooms back to initialZoom, taking the focus x from the content's centred
        // span at zoom 1 and its current span.
        if (this.zoom != this.initialZoom) {
            int visibleWidth = (int) (this.contentWidth / this.zoom);
            int start = (this.viewWidth - visibleWidth) / 2;
            int focusX = PageAnimator.centerInRange(start, start + visibleWidth, this.offsetX, ((int) this.contentWidth) + this.offsetX);
            this.animator.animateZoom(focusX, y, this.zoom, this.initialZoom);
        } else {
            float targetZoom = this.zoom * 2.5f;
            // margin = offsetX * t / (t - 1) is the focus x that, if the zoom scales about the
            // focus, brings the content's left edge to the view's left edge: offsetX 120 and t 2.5
            // give 200. If [margin, viewWidth - margin] is empty, the view centre is used.
            int margin = (int) (this.offsetX * (targetZoom / (targetZoom - 1.0f)));
            int focusX = margin >= this.viewWidth - margin ? this.viewWidth / 2 : MathUtils.clamp(x, margin, this.viewWidth - margin);
            this.animator.animateZoom(focusX, y, this.zoom, targetZoom);
        }
        return true;
    }

    /**
     * Blocks flings and keeps the focus for the refocus in endZoom. The focus is also turned into
     * a PDF point of the current page for updateZoom.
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
        float newZoom = MathUtils.clamp(this.zoom * scale, this.minZoom, this.maxZoom);
        if (newZoom == this.zoom) {
            return true;
        }
        float scaleChange = newZoom / this.zoom;
        this.zoom = newZoom;
        // Only page heights scale, not the spacing between pages, matching getPageTop.
        this.contentHeight = ((this.contentHeight - ((this.view.getPageCount() - 1) * this.pageSpacing)) * scaleChange) + ((this.view.getPageCount() - 1) * this.pageSpacing);
        this.contentWidth *= scaleChange;
        this.gestureCurrentPoint.set(focusX, focusY);
        // The PDF drift of the focus since beginZoom, converted to view pixels, is the scroll that
        // keeps that point under the fingers.
        this.view.getPdfToViewTransformation(this.pivotPage, this.scaleMatrix, true);
        MatrixUtils.viewToPdfPoint(this.gestureCurrentPoint, this.scaleMatrix);
        int dx = (int) MatrixUtils.pdfToViewDistance(this.gestureCurrentPoint.x - this.gestureStartPoint.x, this.scaleMatrix);
        int dy = (int) (-MatrixUtils.pdfToViewDistance(this.gestureCurrentPoint.y - this.gestureStartPoint.y, this.scaleMatrix));
        this.scroller.forceFinished(true);
        this.scroller.startScroll(this.offsetX, this.offsetY, dx, dy, 0);
        // Each child is remeasured and placed at the new zoom right away.
        int childCount = this.view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            PageLayout pageLayout = this.view.getChildPageLayout(i);
            layoutPageSize(pageLayout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutPage(pageLayout);
            pageLayout.onZoomChanged(false);
            ViewCompat.postInvalidateOnAnimation(this.view);
        }
        return true;
    }

    @Override
    @NonNull
    public final RectF toViewRect(@NonNull RectF pageRect) {
        // Works on a copy. Vertically, a rect reaching past contentHeight is pulled up by the
        // overshoot, and one above offsetY is moved down to it. Horizontally, a rect wider than
        // the page is centred on it, and others shift left until they end within the page, but not
        // past 0.
        RectF viewRect = new RectF(pageRect);
        int width = getScaledPageWidth(getCurrentPage());
        float deltaY = this.contentHeight < viewRect.bottom ? this.contentHeight - viewRect.bottom : -Math.min(viewRect.top - this.offsetY, 0.0f);
        float pageWidth = width;
        float deltaX;
        if (pageWidth < viewRect.width()) {
            deltaX = -(viewRect.left + (int) (viewRect.width() - pageWidth) / 2);
        } else {
            deltaX = -Math.min(viewRect.left, Math.max(viewRect.right - pageWidth, 0.0f));
        }
        viewRect.top += deltaY;
        viewRect.bottom += deltaY;
        viewRect.left += deltaX;
        viewRect.right += deltaX;
        return viewRect;
    }
}
