package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

/**
 * Base for continuous page layouts driven by one Scroller and one zoom factor. offsetX/offsetY are
 * the content origin in view coordinates, so scrolling right makes offsetX more negative;
 * subclasses lay the pages out along one axis.
 */
public abstract class PageScroller extends FittedPageSizeLayout {
    protected PageAnimator animator;
    protected boolean gestureActive;
    protected int offsetX;
    protected int offsetY;
    protected Scroller scroller;
    protected float zoom = 1.0f;
    protected int currentPage = 0;
    protected int pivotPage = 0;
    protected boolean zooming = false;
    protected float contentWidth = 0.0f;
    protected float contentHeight = 0.0f;
    protected float fitWidth = 0.0f;
    protected float fitHeight = 0.0f;
    protected float touchX = 0.0f;
    protected float touchY = 0.0f;

    /**
     * The constructor arguments are passed unchanged to the superclass. Zoom starts at 1.0, and a
     * currentPage of -1 is reset to 0 so that page lookups never index below zero.
     */
    public PageScroller(@NonNull DocumentView documentView, int i, int i2, float f, float f2, int i3, boolean z) {
        super(documentView, i, i2, f, f2, i3, z);
        this.animator = new PageAnimator(documentView, this);
        this.scroller = new Scroller(documentView.getContext(), new LinearInterpolator());
        this.zoom = 1.0f;
        if (this.currentPage == -1) {
            this.currentPage = 0;
        }
    }

    /**
     * Re-runs the fit-to-bounds tap at the last pinch point. It is posted from endZoom after
     * zooming out below the initial zoom.
     */
    private void reapplyFocus() {
        handleDoubleTap((int) this.touchX, (int) this.touchY);
    }

    protected abstract int getMinOffsetX();

    protected abstract int getMinOffsetY();

    @Override
    public final int getCurrentPage() {
        return this.currentPage;
    }

    @Override
    public boolean handleDoubleTap(int i, int i2) {
        // findPageAt() adds half the view size back, so the point is shifted by half the view here
        // first. The lookup then lands on the page under (i, i2).
        int x = i - this.viewWidth / 2;
        int y = i2 - this.viewHeight / 2;
        PageLayout pageLayout = this.view.getPageLayout(findPageAt(x, y));
        if (pageLayout != null) {
            int page = pageLayout.getState().pageIndex;
            // The zoom-to-bounds tap only applies at the initial zoom. Otherwise it returns false
            // and the subclass falls back to toggling zoom.
            if (this.zoom == this.initialZoom) {
                // Zooms to fit the bounds found under the given point.
                RectF bounds = pageLayout.findBoundsAt(i + this.view.getScrollX() - getPageLeft(page), i2 + this.view.getScrollY() - getPageTop(page));
                if (bounds != null) {
                    // The target zoom makes the found bounds fill the view width. For example,
                    // zoom 1.0 with a 1080 px wide view and 540 px wide bounds gives 2.0.
                    float targetZoom = this.zoom * this.viewWidth / bounds.width();
                    int left = getPageLeft(page) - this.view.getScrollX();
                    int focusX = PageAnimator.centerInRange((int) bounds.left + left, (int) bounds.right + left, 0, this.viewWidth);
                    int top = getPageTop(page) - this.view.getScrollY();
                    int focusY = PageAnimator.centerInRange((int) bounds.top + top, (int) bounds.bottom + top, 0, this.viewHeight);
                    this.animator.animateZoom(focusX, focusY, this.zoom, targetZoom);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final float getPageScale(@IntRange(from = 0) int i) {
        return this.zoom;
    }

    /**
     * Advances the Scroller by one frame and applies the result. It returns true while the scroll
     * is still running.
     */
    @Override
    public final boolean computeScroll() {
        boolean z;
        this.view.beginScrollUpdate();
        if (this.scroller.computeScrollOffset()) {
            // During a pinch that is below the initial zoom, or once layout is no longer pending,
            // the offset follows the scroller unclamped. Otherwise the offset is clamped to [min
            // offset, centring offset].
            if (this.zooming && (this.zoom < this.initialZoom || !this.layoutPending)) {
                this.offsetX = this.scroller.getCurrX();
                this.offsetY = this.scroller.getCurrY();
            } else {
                this.offsetX = MathUtils.clamp(this.scroller.getCurrX(), getMinOffsetX(), getMaxScrollPositionX());
                this.offsetY = MathUtils.clamp(this.scroller.getCurrY(), getMinOffsetY(), getMaxScrollPositionY());
            }
            int findPageAt = findPageAt(0, 0);
            // Page-change events are only sent at or above the initial zoom, so an overview zoomed
            // out below it does not report pages.
            if (findPageAt != this.currentPage && this.zoom >= this.initialZoom) {
                this.view.notifyPageChanged(findPageAt);
                this.currentPage = findPageAt;
            }
            int childCount = this.view.getChildCount();
            for (int i = 0; i < childCount; i++) {
                PageLayout pageLayout = this.view.getChildPageLayout(i);
                if (pageLayout.isLayoutRequested()) {
                    // 1073741824 is View.MeasureSpec.EXACTLY, so each child is measured to its
                    // exact scaled page size.
                    layoutPageSize(pageLayout, 1073741824, 1073741824);
                }
                layoutPage(pageLayout);
            }
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    @Override
    public final boolean handleDown() {
        // This ends any gesture and stops the fling. layoutPending stays true until
        // setLayoutEnabled(true) clears it.
        this.gestureActive = false;
        this.layoutPending = true;
        this.scroller.forceFinished(true);
        return true;
    }

    @Override
    public final void animateZoomAndScrollTo(final int i, final int i2, @IntRange(from = 0) final int i3, final float f, final long j, final long j2) {
        // The zoom runs after a delay of j2 ms. The runnable captures its arguments, so later
        // changes to the fields are only seen when it runs.
        this.view.postDelayed(new Runnable() {
            @Override
            public final void run() {
                PageScroller.this.zoomAtPoint(i, i2, i3, f, j);
            }
        }, j2);
    }

    @Override
    public final void refresh() {
        snapIntoPlace(true);
    }

    @Override
    @NonNull
    public final RectF getViewportRect() {
        RectF rectF = new RectF();
        // The viewport rectangle is measured in content coordinates, so it moves opposite to the
        // offset.
        rectF.left = this.view.getScrollX() - this.offsetX;
        rectF.top = this.view.getScrollY() - this.offsetY;
        rectF.right = rectF.left + this.viewWidth;
        rectF.bottom = rectF.top + this.viewHeight;
        return rectF;
    }

    @Override
    public final int getHorizontalScrollRange() {
        // The scroll range equals the content extent: the negated minimum offset plus one view
        // length.
        return -getMinOffsetX() + this.viewWidth;
    }

    @Override
    public final int getVerticalScrollRange() {
        return -getMinOffsetY() + this.viewHeight;
    }

    @Override
    public final int getHorizontalScrollOffset() {
        return -this.offsetX;
    }

    @Override
    public final int getVerticalScrollOffset() {
        return -this.offsetY;
    }

    @Override
    public final void layoutPage(@NonNull PageLayout pageLayout) {
        int i = pageLayout.getState().pageIndex;
        int pageLeft = getPageLeft(i);
        int pageTop = getPageTop(i);
        pageLayout.layout(pageLeft, pageTop, getScaledPageWidth(i) + pageLeft, getScaledPageHeight(i) + pageTop);
    }

    @Override
    public final void layoutPageSize(@NonNull PageLayout pageLayout, int i, int i2) {
        int i3 = pageLayout.getState().pageIndex;
        int scaledPageWidth = getScaledPageWidth(i3);
        int scaledPageHeight = getScaledPageHeight(i3);
        pageLayout.measure(View.MeasureSpec.makeMeasureSpec(scaledPageWidth, i), View.MeasureSpec.makeMeasureSpec(scaledPageHeight, i2));
    }

    @Override
    public final void setCurrentPage(@IntRange(from = 0) int i) {
        // The move is animated only when the target page is within two pages of the current one. A
        // farther target jumps there at once.
        scrollToPage(i, Math.abs(i - this.currentPage) <= 2);
    }

    @Override
    public final boolean isScrollAnimating() {
        return this.zooming;
    }

    @Override
    public final void endZoom(float f) {
        // A zoom within 0.1 of the initial zoom snaps back to it, and the content size returns to
        // the fitted size. This avoids ending up slightly off-fit after a pinch.
        if (Math.abs(this.zoom - this.initialZoom) < 0.1d) {
            this.zoom = this.initialZoom;
            this.contentWidth = this.fitWidth;
            this.contentHeight = this.fitHeight;
        }
        int childCount = this.view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            PageLayout pageLayout = this.view.getChildPageLayout(i);
            layoutPageSize(pageLayout, 1073741824, 1073741824);
            layoutPage(pageLayout);
            pageLayout.onZoomChanged(true);
            ViewCompat.postInvalidateOnAnimation(pageLayout);
        }
        // Ending below the initial zoom keeps zooming true and re-applies the focus after 50 ms.
        // At or above it, zooming clears only if no layout is pending.
        if (this.zoom < this.initialZoom) {
            this.view.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    PageScroller.this.reapplyFocus();
                }
            }, 50L);
            this.zooming = true;
        } else if (!this.layoutPending) {
            this.zooming = false;
        }
    }

    @Override
    public final int getPageScrollX(@IntRange(from = 0) int i) {
        // This always returns 0, as does getPageScrollY.
        return 0;
    }

    public final int getScaledPageWidth(@IntRange(from = 0) int i) {
        return (int) (this.scaledPageSizes.get(i).width * this.zoom);
    }

    @Override
    public final int getScaledPageHeight(@IntRange(from = 0) int i) {
        return (int) (this.scaledPageSizes.get(i).height * this.zoom);
    }

    @Override
    public final int getPageScrollY(@IntRange(from = 0) int i) {
        return 0;
    }

    @Override
    public final Size getPageSize(@IntRange(from = 0) int i) {
        return this.scaledPageSizes.get(i);
    }

    @Override
    public final void zoomAndScrollTo(int i, int i2, @IntRange(from = 0) int i3, float f, long j) {
        // f is relative: it multiplies the current zoom. scrollToPageAnimated takes an absolute
        // zoom.
        scrollToPageAnimated(i, i2, i3, this.zoom * f, j);
    }

    @Override
    public final void scrollToPageAnimated(int i, int i2, @IntRange(from = 0) int i3, float f, long j) {
        animateZoomAndScrollTo(i, i2, i3, f, j, 0L);
    }

    @Override
    public final void smoothScrollToRect(@NonNull RectF rectF, @IntRange(from = 0) int i, long j) {
        RectF rectF2 = new RectF();
        MatrixUtils.pdfToViewRect(rectF, rectF2, getPageMatrix(i, null));
        scrollRectToVisible(rectF2, i, j);
    }

    @Override
    public final void scrollToCenter(int i, int i2, int i3) {
        // Starts a scroll that moves point (i, i2) to the view centre over i3 ms.
        this.scroller.startScroll(this.offsetX, this.offsetY, this.viewWidth / 2 + -i, -i2 + this.viewHeight / 2, i3);
        ViewCompat.postInvalidateOnAnimation(this.view);
    }

    @Override
    public final void scrollToScreenRect(@NonNull RectF rectF) {
        // A rectangle with zero width is ignored, which also avoids a division by zero in the
        // animator. The rectangle argument is changed in place.
        if (rectF.width() == 0.0f) {
            return;
        }
        int i = this.offsetX;
        int i2 = this.offsetY;
        RectF rectF2 = new RectF(0.0f, 0.0f, this.viewWidth, this.viewHeight);
        rectF.left += i;
        rectF.right += i;
        rectF.top += i2;
        rectF.bottom += i2;
        this.animator.animateToRect(rectF2, rectF, this.zoom, 0L);
    }

    @Override
    public final void scrollRectIntoView(@NonNull RectF rectF, @IntRange(from = 0) int i, long j, boolean z) {
        RectF rectF2 = new RectF(rectF);
        MatrixUtils.pdfToViewRect(rectF2, getPageMatrix(i, null));
        RectF currentPageRect = getCurrentPageRect();
        int pageLeft = getPageLeft(i) - getPageLeft(this.currentPage);
        int pageTop = getPageTop(i) - getPageTop(this.currentPage);
        rectF2.left += pageLeft;
        rectF2.right += pageLeft;
        rectF2.top += pageTop;
        rectF2.bottom += pageTop;
        // If z is false and the rectangle is already inside the current page rectangle, nothing
        // happens.
        if (!z && currentPageRect.contains(rectF2)) {
            return;
        }
        // The rectangle should take up 90% of the page rectangle. The zoom can only decrease, and
        // it is clamped to [max(minimum, initial), maximum].
        float width = (currentPageRect.width() / rectF2.width()) * 0.9f;
        float height = (currentPageRect.height() / rectF2.height()) * 0.9f;
        animateZoomAndScrollTo((int) rectF.centerX(), (int) rectF.centerY(), i, MathUtils.clamp(Math.min(this.zoom, Math.min(this.zoom * width, height * this.zoom)), Math.max(getMinZoom(), this.initialZoom), getMaxZoom()), j, 100L);
    }

    @Override
    public final void scrollRectToVisible(@NonNull RectF rectF, @IntRange(from = 0) int i, long j) {
        if (rectF.width() == 0.0f) {
            return;
        }
        int pageLeft = getPageLeft(i);
        int pageTop = getPageTop(i);
        RectF rectF2 = new RectF(0.0f, 0.0f, this.viewWidth, this.viewHeight);
        rectF.left += pageLeft;
        rectF.right += pageLeft;
        rectF.top += pageTop;
        rectF.bottom += pageTop;
        this.animator.animateToRect(rectF2, rectF, this.zoom, j);
    }

    private void zoomAtPoint(int i, int i2, int i3, float f, long j) {
        PointF pointF = new PointF(i, i2);
        MatrixUtils.pdfToViewPoint(pointF, getPageMatrix(i3, null));
        // This is the zoom ratio. The view size divided by it gives a rectangle that, once
        // animated to fill the view, reaches zoom f. For example, a 1000 px view going from zoom 1
        // to zoom 2 gives a 500 px rectangle.
        float f2 = f / this.zoom;
        int i4 = (int) (this.viewWidth / f2);
        int i5 = (int) (this.viewHeight / f2);
        float halfWidth = i4 / 2;
        float halfHeight = i5 / 2;
        scrollRectToVisible(new RectF(pointF.x - halfWidth, pointF.y - halfHeight, pointF.x + halfWidth, pointF.y + halfHeight), i3, j);
    }

    @Override
    public final void setLayoutEnabled(boolean z) {
        // false is ignored. true ends the zoom state and schedules the deferred update.
        if (z) {
            this.zooming = false;
            this.layoutPending = false;
            scheduleDeferredUpdate();
        }
    }
}
