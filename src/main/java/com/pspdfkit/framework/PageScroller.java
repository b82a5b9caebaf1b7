/*
 * Holds the zoom, scroll offsets and gesture state shared by HorizontalPageScroller and
 * VerticalPageScroller, and implements the steps that do not depend on direction. Gestures and
 * jumps start the Scroller or the PageAnimator. computeScroll copies the Scroller position into
 * offsetX and offsetY, clamped to the subclass bounds, updates the current page and lays out each
 * child PageLayout. zoom scales the base sizes in scaledPageSizes. A pinch ends in endZoom, which
 * snaps a zoom near initialZoom back to it and may post a refocus. Programmatic zooms go through
 * animateZoomAndScrollTo, a posted zoomAtPoint, and scrollRectToVisible to the animator.
 */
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

public abstract class PageScroller extends FittedPageSizeLayout {
    protected PageAnimator animator;
    /**
     * Set by beginZoom and cleared by handleDown; while it is set, flings are refused.
     */
    protected boolean gestureActive;
    /**
     * Translation of the content in the view: pages sit at their content position plus these
     * offsets, so negative values mean the content has moved left or up.
     */
    protected int offsetX;
    protected int offsetY;
    protected Scroller scroller;
    /**
     * Multiplier on every page's base size; contentWidth and contentHeight are kept scaled by it.
     */
    protected float zoom = 1.0f;
    protected int currentPage = 0;
    /**
     * Page whose PDF transform anchors the current pinch.
     */
    protected int pivotPage = 0;
    /**
     * Set by pinches and by endZoom below initialZoom. Cleared by endZoom when no layout is
     * pending, or by setLayoutEnabled(true).
     */
    protected boolean zooming = false;
    protected float contentWidth = 0.0f;
    protected float contentHeight = 0.0f;
    /**
     * Content size at zoom 1, which endZoom restores.
     */
    protected float fitWidth = 0.0f;
    protected float fitHeight = 0.0f;
    /**
     * Last pinch focus, reused by reapplyFocus.
     */
    protected float touchX = 0.0f;
    protected float touchY = 0.0f;

    public PageScroller(@NonNull DocumentView documentView, int viewWidth, int viewHeight, float minZoom, float maxZoom, int pageSpacing, boolean fitWithinBounds) {
        super(documentView, viewWidth, viewHeight, minZoom, maxZoom, pageSpacing, fitWithinBounds);
        this.animator = new PageAnimator(documentView, this);
        // A linear interpolator gives scrolls a constant speed.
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

    /**
     * Lowest offsets that computeScroll allows; the upper limits are getMaxScrollPositionX and
     * getMaxScrollPositionY.
     */
    protected abstract int getMinOffsetX();

    protected abstract int getMinOffsetY();

    @Override
    public final int getCurrentPage() {
        return this.currentPage;
    }

    @Override
    public boolean handleDoubleTap(int tapX, int tapY) {
        // findPageAt() adds half the view size back, so the point is shifted by half the view here
        // first. The lookup then lands on the page under (tapX, tapY).
        int x = tapX - this.viewWidth / 2;
        int y = tapY - this.viewHeight / 2;
        PageLayout pageLayout = this.view.getPageLayout(findPageAt(x, y));
        // With no PageLayout for that page, it returns false so the subclass handles the tap.
        if (pageLayout != null) {
            int page = pageLayout.getState().pageIndex;
            // Only at initialZoom. Adding the view's scroll and subtracting the page's position
            // gives page-local coordinates.
            if (this.zoom == this.initialZoom) {
                // Zooms to fit the bounds found under the given point.
                RectF bounds = pageLayout.findBoundsAt(tapX + this.view.getScrollX() - getPageLeft(page), tapY + this.view.getScrollY() - getPageTop(page));
                if (bounds != null) {
                    // Zooms until the bounds fill the view width: a 400 px wide block in a 1000 px
                    // view at zoom 1 targets 2.5.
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
    public final float getPageScale(@IntRange(from = 0) int page) {
        return this.zoom;
    }

    /**
     * Returns true while the Scroller still moves and false once it is done; nothing is laid out
     * after it stops.
     */
    @Override
    public final boolean computeScroll() {
        boolean scrolling;
        this.view.beginScrollUpdate();
        if (this.scroller.computeScrollOffset()) {
            // Offsets stay unclamped while zooming if the zoom is below initialZoom or no layout
            // is pending, so a zoom animation may leave the bounds. In every other case they are
            // clamped to the subclass limits.
            if (this.zooming && (this.zoom < this.initialZoom || !this.layoutPending)) {
                this.offsetX = this.scroller.getCurrX();
                this.offsetY = this.scroller.getCurrY();
            } else {
                this.offsetX = MathUtils.clamp(this.scroller.getCurrX(), getMinOffsetX(), getMaxScrollPositionX());
                this.offsetY = MathUtils.clamp(this.scroller.getCurrY(), getMinOffsetY(), getMaxScrollPositionY());
            }
            int page = findPageAt(0, 0);
            // Below initialZoom the current page is neither updated nor reported.
            if (page != this.currentPage && this.zoom >= this.initialZoom) {
                this.view.notifyPageChanged(page);
                this.currentPage = page;
            }
            int childCount = this.view.getChildCount();
            for (int i = 0; i < childCount; i++) {
                PageLayout pageLayout = this.view.getChildPageLayout(i);
                if (pageLayout.isLayoutRequested()) {
                    // Each child is measured to its exact scaled page size.
                    layoutPageSize(pageLayout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
                }
                // Every child is repositioned on each step, since the offsets move all pages.
                layoutPage(pageLayout);
            }
            scrolling = true;
        } else {
            scrolling = false;
        }
        return scrolling;
    }

    /**
     * Start of a touch: stops any scroll or fling, clears gestureActive so flings work again, and
     * sets layoutPending until setLayoutEnabled(true).
     */
    @Override
    public final boolean handleDown() {
        this.gestureActive = false;
        this.layoutPending = true;
        this.scroller.forceFinished(true);
        return true;
    }

    @Override
    public final void animateZoomAndScrollTo(final int x, final int y, @IntRange(from = 0) final int pageIndex, final float targetZoom, final long duration, final long delay) {
        // The zoom runs after delay ms. The runnable captures its arguments, so later changes to
        // the fields are only seen when it runs.
        this.view.postDelayed(new Runnable() {
            @Override
            public final void run() {
                PageScroller.this.zoomAtPoint(x, y, pageIndex, targetZoom, duration);
            }
        }, delay);
    }

    @Override
    public final void refresh() {
        snapIntoPlace(true);
    }

    @Override
    @NonNull
    public final RectF getViewportRect() {
        RectF viewport = new RectF();
        viewport.left = this.view.getScrollX() - this.offsetX;
        viewport.top = this.view.getScrollY() - this.offsetY;
        viewport.right = viewport.left + this.viewWidth;
        viewport.bottom = viewport.top + this.viewHeight;
        return viewport;
    }

    /**
     * With overflowing content this equals the content width: a minimum offset of -2000 in a 1000
     * px view gives 3000.
     */
    @Override
    public final int getHorizontalScrollRange() {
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
        int pageIndex = pageLayout.getState().pageIndex;
        int pageLeft = getPageLeft(pageIndex);
        int pageTop = getPageTop(pageIndex);
        pageLayout.layout(pageLeft, pageTop, getScaledPageWidth(pageIndex) + pageLeft, getScaledPageHeight(pageIndex) + pageTop);
    }

    @Override
    public final void layoutPageSize(@NonNull PageLayout pageLayout, int widthMode, int heightMode) {
        int pageIndex = pageLayout.getState().pageIndex;
        int scaledPageWidth = getScaledPageWidth(pageIndex);
        int scaledPageHeight = getScaledPageHeight(pageIndex);
        pageLayout.measure(View.MeasureSpec.makeMeasureSpec(scaledPageWidth, widthMode), View.MeasureSpec.makeMeasureSpec(scaledPageHeight, heightMode));
    }

    /**
     * Animates jumps of up to two pages: from page 3, page 5 scrolls while page 6 jumps at once.
     */
    @Override
    public final void setCurrentPage(@IntRange(from = 0) int page) {
        scrollToPage(page, Math.abs(page - this.currentPage) <= 2);
    }

    @Override
    public final boolean isScrollAnimating() {
        return this.zooming;
    }

    /**
     * Within 0.1 of initialZoom the zoom snaps to it, so a pinch ending at 1.05 with initialZoom 1
     * lands on 1, and the fit sizes replace the content size.
     */
    @Override
    public final void endZoom(float newZoom) {
        if (Math.abs(this.zoom - this.initialZoom) < 0.1d) {
            this.zoom = this.initialZoom;
            this.contentWidth = this.fitWidth;
            this.contentHeight = this.fitHeight;
        }
        // All children are remeasured and placed again at the final zoom, with
        // onZoomChanged(true).
        int childCount = this.view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            PageLayout pageLayout = this.view.getChildPageLayout(i);
            layoutPageSize(pageLayout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutPage(pageLayout);
            pageLayout.onZoomChanged(true);
            ViewCompat.postInvalidateOnAnimation(pageLayout);
        }
        // Below initialZoom, a double-tap at the last focus is posted 50 ms later and zooming
        // stays true. With layout still pending, zooming is left as it was.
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
    public final int getPageScrollX(@IntRange(from = 0) int page) {
        // This always returns 0, as does getPageScrollY.
        return 0;
    }

    /**
     * Truncated to whole pixels: a base width of 612.5 at zoom 1.5 gives 918.
     */
    public final int getScaledPageWidth(@IntRange(from = 0) int page) {
        return (int) (this.scaledPageSizes.get(page).width * this.zoom);
    }

    @Override
    public final int getScaledPageHeight(@IntRange(from = 0) int page) {
        return (int) (this.scaledPageSizes.get(page).height * this.zoom);
    }

    @Override
    public final int getPageScrollY(@IntRange(from = 0) int page) {
        return 0;
    }

    /**
     * Returns the base size, not scaled by zoom.
     */
    @Override
    public final Size getPageSize(@IntRange(from = 0) int page) {
        return this.scaledPageSizes.get(page);
    }

    @Override
    public final void zoomAndScrollTo(int x, int y, @IntRange(from = 0) int pageIndex, float relativeZoom, long duration) {
        // relativeZoom multiplies the current zoom. scrollToPageAnimated takes an absolute zoom.
        scrollToPageAnimated(x, y, pageIndex, this.zoom * relativeZoom, duration);
    }

    @Override
    public final void scrollToPageAnimated(int x, int y, @IntRange(from = 0) int pageIndex, float targetZoom, long duration) {
        animateZoomAndScrollTo(x, y, pageIndex, targetZoom, duration, 0L);
    }

    /**
     * pageRect is in PDF coordinates of pageIndex and is turned into page view coordinates first.
     */
    @Override
    public final void smoothScrollToRect(@NonNull RectF pageRect, @IntRange(from = 0) int pageIndex, long duration) {
        RectF viewRect = new RectF();
        MatrixUtils.pdfToViewRect(pageRect, viewRect, getPageMatrix(pageIndex, null));
        scrollRectToVisible(viewRect, pageIndex, duration);
    }

    @Override
    public final void scrollToCenter(int x, int y, int duration) {
        // Starts a scroll that moves point (x, y) to the view centre over duration ms.
        this.scroller.startScroll(this.offsetX, this.offsetY, this.viewWidth / 2 + -x, -y + this.viewHeight / 2, duration);
        ViewCompat.postInvalidateOnAnimation(this.view);
    }

    /**
     * Zero-width rects are ignored. The caller's rect is shifted in place by the current offsets,
     * and the animator moves to it with duration 0.
     */
    @Override
    public final void scrollToScreenRect(@NonNull RectF rect) {
        if (rect.width() == 0.0f) {
            return;
        }
        int dx = this.offsetX;
        int dy = this.offsetY;
        RectF viewRect = new RectF(0.0f, 0.0f, this.viewWidth, this.viewHeight);
        rect.left += dx;
        rect.right += dx;
        rect.top += dy;
        rect.bottom += dy;
        this.animator.animateToRect(viewRect, rect, this.zoom, 0L);
    }

    /**
     * rect is in PDF coordinates of pageIndex. The copy is converted and then shifted by that
     * page's position relative to the current page, so it can be compared with
     * getCurrentPageRect().
     */
    @Override
    public final void scrollRectIntoView(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration, boolean forceZoom) {
        RectF pageRect = new RectF(rect);
        MatrixUtils.pdfToViewRect(pageRect, getPageMatrix(pageIndex, null));
        RectF currentPageRect = getCurrentPageRect();
        int pageLeft = getPageLeft(pageIndex) - getPageLeft(this.currentPage);
        int pageTop = getPageTop(pageIndex) - getPageTop(this.currentPage);
        pageRect.left += pageLeft;
        pageRect.right += pageLeft;
        pageRect.top += pageTop;
        pageRect.bottom += pageTop;
        // If forceZoom is false and the rectangle is already inside the current page rectangle,
        // nothing happens.
        if (!forceZoom && currentPageRect.contains(pageRect)) {
            return;
        }
        // Both ratios keep a 10% margin: a rect twice as wide as the page rect at zoom 2 gives 2 *
        // 0.5 * 0.9 = 0.9. The least of the current zoom and the two fitted zooms is clamped to
        // [max(minZoom, initialZoom), maxZoom], then handed over with the centre of the original
        // rect and a 100 ms delay.
        float width = (currentPageRect.width() / pageRect.width()) * 0.9f;
        float height = (currentPageRect.height() / pageRect.height()) * 0.9f;
        animateZoomAndScrollTo((int) rect.centerX(), (int) rect.centerY(), pageIndex, MathUtils.clamp(Math.min(this.zoom, Math.min(this.zoom * width, height * this.zoom)), Math.max(getMinZoom(), this.initialZoom), getMaxZoom()), duration, 100L);
    }

    /**
     * rect is in coordinates of pageIndex and is shifted in place by getPageLeft and getPageTop,
     * which include the offsets. Zero-width rects are ignored.
     */
    @Override
    public final void scrollRectToVisible(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration) {
        if (rect.width() == 0.0f) {
            return;
        }
        int pageLeft = getPageLeft(pageIndex);
        int pageTop = getPageTop(pageIndex);
        RectF viewRect = new RectF(0.0f, 0.0f, this.viewWidth, this.viewHeight);
        rect.left += pageLeft;
        rect.right += pageLeft;
        rect.top += pageTop;
        rect.bottom += pageTop;
        this.animator.animateToRect(viewRect, rect, this.zoom, duration);
    }

    /**
     * (x, y) is a PDF point of pageIndex. It becomes the centre of a rect that scrollRectToVisible
     * hands to the animator to fit to the view.
     */
    private void zoomAtPoint(int x, int y, int pageIndex, float targetZoom, long duration) {
        PointF pointF = new PointF(x, y);
        MatrixUtils.pdfToViewPoint(pointF, getPageMatrix(pageIndex, null));
        // This is the zoom ratio. The view size divided by it gives a rectangle that, once
        // animated to fill the view, reaches targetZoom. For example, a 1000 px view going from
        // zoom 1 to zoom 2 gives a 500 px rectangle.
        float scaleChange = targetZoom / this.zoom;
        int targetWidth = (int) (this.viewWidth / scaleChange);
        int targetHeight = (int) (this.viewHeight / scaleChange);
        float halfWidth = targetWidth / 2;
        float halfHeight = targetHeight / 2;
        scrollRectToVisible(new RectF(pointF.x - halfWidth, pointF.y - halfHeight, pointF.x + halfWidth, pointF.y + halfHeight), pageIndex, duration);
    }

    /**
     * Only true has an effect: it ends the zoom state, clears layoutPending and schedules a
     * deferred update. false does nothing here.
     */
    @Override
    public final void setLayoutEnabled(boolean enabled) {
        if (enabled) {
            this.zooming = false;
            this.layoutPending = false;
            scheduleDeferredUpdate();
        }
    }
}
