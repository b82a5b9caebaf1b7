package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;
import android.widget.Scroller;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

/**
 * Shared logic for the single-axis paging layouts. The view's scroll position selects a page slot
 * (overScroller). Zoom and panning within the current page are kept in pageOffsetX/Y (scroller).
 * Only the current page is ever zoomed.
 */
abstract class ScrollLayoutBase extends FittedPageSizeLayout {
    // The different state variables for scroll/zooming.
    OverScroller overScroller;
    Scroller scroller;
    private PageAnimator zoomScroller;

    // Saved scroll positions at the start of each scroll.
    int savedScrollX;
    int savedScrollY;

    // Current page offset during zoom/scroll.
    int pageOffsetX;
    int pageOffsetY;

    boolean isScaling;

    float zoomFactor;

    int currentPage = 0;
    boolean isPageAligned = true;

    private boolean isSnappingPage = false; // Whether the current page was at its scroll position when the zoom gesture began.
    private int lastLayoutPage = 0;

    // We need a separate instance of PointF for focus, because we manipulate it.
    private final PointF scaleFocusPoint = new PointF();
    private final PointF scaleFocusTemp = new PointF();
    private final Matrix scaleMatrix = new Matrix();

    ScrollLayoutBase(@NonNull DocumentView view, int width, int height, float minZoom, float maxZoom, int spacing, boolean fitWithinBounds) {
        super(view, width, height, minZoom, maxZoom, spacing, fitWithinBounds);
        final Context context = view.getContext();

        overScroller = new OverScroller(context, new LinearInterpolator());
        scroller = new Scroller(context, new LinearInterpolator());
        zoomScroller = new PageAnimator(view, this);
        // Centers the first page at zoom 1.0, or places it at 0 when larger than the view.
        // Subclasses recompute this once their slot table exists.
        pageOffsetX = (int) Math.max((width - scaledPageSizes.get(currentPage).width * 1.0f) / 2.0f, 0.0f);
        pageOffsetY = (int) Math.max((height - scaledPageSizes.get(currentPage).height * 1.0f) / 2.0f, 0.0f);
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getPageLeft(@IntRange(from = 0) int index) {
        final float basePageWidth = scaledPageSizes.get(index).width;
        // Example: viewWidth 1000, page width 800, initialZoom 1 gives a non-current page offset
        // of 100.
        final float pageOffsetInView = index == currentPage ? pageOffsetX : (int) Math.max((viewWidth - basePageWidth * initialZoom) / 2.0f, 0.0f);
        return getPageScrollX(index) + (int) pageOffsetInView;
    }

    @Override
    public int getPageTop(@IntRange(from = 0) int pageIndex) {
        final float basePageHeight = scaledPageSizes.get(pageIndex).height;
        final float pageOffsetInView = pageIndex == currentPage ? pageOffsetY : (int) Math.max((viewHeight - basePageHeight * initialZoom) / 2.0f, 0.0f);
        return getPageScrollY(pageIndex) + (int) pageOffsetInView;
    }

    @Override
    public Size getPageSize(@IntRange(from = 0) int index) {
        return scaledPageSizes.get(index);
    }

    @Override
    public float getPageScale(@IntRange(from = 0) int index) {
        // The scroll layouts only support a different zoom value in the current page. (This is referred to as `zoomFactor`.)
        return currentPage == index ? zoomFactor : initialZoom;
    }

    @Override
    public boolean isScrollAnimating() {
        return isSnappingPage;
    }

    @Override
    public boolean handleDown() {
        // A new gesture ends any pinch state and page scroll, and records the scroll position
        // fling paging uses to find the start page.
        isScaling = false;

        layoutPending = true;
        overScroller.forceFinished(true);
        savedScrollX = view.getScrollX();
        savedScrollY = view.getScrollY();
        return true;
    }

    @Override
    public boolean handleDoubleTap(int x, int y) {
        // Ignored while the view sits between page slots.
        if (!isPageAligned) {
            return false;
        }
        layoutPending = false;

        final PageLayout pageLayout = view.getPageLayout(currentPage);
        if (pageLayout != null && zoomFactor == initialZoom) {
            // Zoom into the area the page reports at the tapped point, if any.
            RectF tapRect = pageLayout.getRectAt(view.getScrollX() + x - getPageLeft(currentPage), view.getScrollY() + y - getPageTop(currentPage));
            if (tapRect != null) {
                int focusX = PageAnimator.getZoomFocus((int) tapRect.left + pageOffsetX, (int) tapRect.right + pageOffsetX, 0, viewWidth);
                int focusY = PageAnimator.getZoomFocus((int) tapRect.top + pageOffsetY, (int) tapRect.bottom + pageOffsetY, 0, viewHeight);
                // Zooms so the tapped rect fills the view width. Example: zoom 1, viewWidth 1000
                // and a rect 250 wide give zoom 4.
                float targetZoom = zoomFactor * viewWidth / tapRect.width();
                zoomScroller.animateZoom(focusX, focusY, zoomFactor, targetZoom);
                return true;
            }
        }

        if (zoomFactor != initialZoom) {
            // Zoom back out to the initial zoom.
            float pageWidth = scaledPageSizes.get(currentPage).width;
            float pageHeight = scaledPageSizes.get(currentPage).height;
            float centeredLeft = (viewWidth - pageWidth) / 2.0f;
            float centeredTop = (viewHeight - pageHeight) / 2.0f;
            int focusX = PageAnimator.getZoomFocus((int) centeredLeft, (int) (centeredLeft + pageWidth), pageOffsetX, (int) (pageOffsetX + pageWidth * zoomFactor));
            int focusY = PageAnimator.getZoomFocus((int) centeredTop, (int) (centeredTop + pageHeight), pageOffsetY, (int) (pageOffsetY + zoomFactor * pageHeight));
            // For pages taller than the view, the tap's y is kept as the vertical focus.
            zoomScroller.animateZoom(focusX, pageHeight > viewHeight ? (float) y : focusY, zoomFactor, initialZoom);
        } else {
            // Zoom in around the tapped point, keeping the page edges out of the view.
            float targetZoom = zoomFactor * 2.5f;
            // With the target at 2.5x, the ratio is 2.5 / 1.5 ≈ 1.667. A page offset of 60 then
            // gives a minimum focus of 100, so scaling about it keeps the page edge at or past the
            // view edge.
            float scaleRatio = targetZoom / (targetZoom - 1.0f);
            int minFocusX = (int) (pageOffsetX * scaleRatio);
            int maxFocusX = viewWidth - minFocusX;
            // When the range is empty (the page's margin is too large), the view center is used
            // instead.
            int focusX = minFocusX >= maxFocusX ? viewWidth / 2 : MathUtils.clamp(x, minFocusX, maxFocusX);
            int minFocusY = (int) (pageOffsetY * scaleRatio);
            int maxFocusY = viewHeight - minFocusY;
            int focusY = minFocusY >= maxFocusY ? viewHeight / 2 : MathUtils.clamp(y, minFocusY, maxFocusY);
            zoomScroller.animateZoom(focusX, focusY, zoomFactor, targetZoom);
        }
        return true;
    }

    @Override
    public boolean updateZoom(float scale, float focusX, float focusY) {
        // Clamped to the zoom limits. A gesture that cannot change the zoom returns without moving
        // anything.
        float newScale = MathUtils.clamp(scale * zoomFactor, minZoom, maxZoom);
        if (newScale == zoomFactor) {
            return true;
        }
        zoomFactor = newScale;

        // The focus is at a certain x & y coordinate. If we zoom, that point will stay in the same position on the screen.
        // Therefore we check how long the vector from that point to the left edge and top edge of the screen was before
        // and after, then calculate the delta and use this to properly scale (and change x & y offset)

        // Calculate current focus point.
        scaleFocusTemp.set(focusX, focusY);
        view.getPageMatrix(currentPage, scaleMatrix, true);
        MatrixUtils.mapPointInPlace(scaleFocusTemp, scaleMatrix);

        // Distance the focus point has drifted in page space since beginZoom, mapped back to
        // screen pixels. Y is negated to match the offset direction.
        int dx = (int) MatrixUtils.mapLength(scaleFocusTemp.x - scaleFocusPoint.x, scaleMatrix);
        int dy = (int) -MatrixUtils.mapLength(scaleFocusTemp.y - scaleFocusPoint.y, scaleMatrix);

        final PageLayout pageLayout = view.getPageLayout(currentPage);
        if (pageLayout != null) {
            layoutPageSize(pageLayout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutPage(pageLayout);
            pageLayout.setZooming(false);

            ViewCompat.postInvalidateOnAnimation(view);
        }

        // Zero duration: the offset shift is applied on the next computeScroll pass.
        scroller.startScroll(pageOffsetX, pageOffsetY, dx, dy, 0);

        return true;
    }

    @Override
    public void layoutPage(@NonNull PageLayout pageLayout) {
        final int index = pageLayout.getState().pageIndex;
        final int left = getPageLeft(index);
        final int top = getPageTop(index);
        pageLayout.layout(left, top, left + getScaledPageWidth(index),
                top + getScaledPageHeight(index));
    }

    @Override
    public void layoutPageSize(@NonNull PageLayout pageLayout, int wMode, int hMode) {
        final int index = pageLayout.getState().pageIndex;
        final int scaledWidth = getScaledPageWidth(index);
        final int scaledHeight = getScaledPageHeight(index);

        // Measure child to fit the same size as the layout's bounds (when zoomed out it is less than the viewport).
        pageLayout.measure(View.MeasureSpec.makeMeasureSpec(scaledWidth, wMode),
                View.MeasureSpec.makeMeasureSpec(scaledHeight, hMode));
    }

    @Override
    public void setCurrentPage(@IntRange(from = 0) int index) {
        // Only animate short jumps.
        boolean pageJump = Math.abs(index - currentPage) > 2;
        scrollToPage(index, !pageJump);
    }

    @Override
    public boolean beginZoom(float scale, float focusX, float focusY) {
        isScaling = true;
        // The zoom is anchored to the current page. The return value says whether the view already
        // sits exactly at its slot.
        isSnappingPage = startPageScroll(currentPage, false, true);

        // Remember the focus point for the following zoom steps.
        scaleFocusPoint.set(focusX, focusY);
        view.getPageMatrix(currentPage, scaleMatrix, true);
        // Stored in page space so updateZoom can measure drift against it at every step.
        MatrixUtils.mapPointInPlace(scaleFocusPoint, scaleMatrix);
        return isSnappingPage;
    }

    @Override
    public void endZoom(float zoom) {
        isSnappingPage = false;

        final PageLayout pageLayout = view.getPageLayout(currentPage);
        if (pageLayout != null) {
            pageLayout.setZooming(true);
        }

        scheduleDeferredUpdate();
    }

    @Override
    public void zoomAndScrollTo(int x, int y, @IntRange(from = 0) int pageIndex, float zoom, long durationMs) {
        // Multiplies the zoom with the current zoom factor.
        scrollToPageAnimated(x, y, pageIndex, zoom * zoomFactor, durationMs);
    }

    @Override
    public final void animateZoomAndScrollTo(final int x, final int y, @IntRange(from = 0) final int pageIndex, final float zoom,
                                             final long durationMs, long delayMs) {
        if (currentPage != pageIndex) {
            // Change the visible page.
            scrollToPage(pageIndex, false);
        } else {
            // If there is no page change, we don't need to wait to be able to calculate the rect to scroll to.
            delayMs = 0;
        }

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                PointF point = new PointF(x, y);
                MatrixUtils.mapPoint(point, getPageMatrix(pageIndex, null));

                // Example: viewWidth 1000 and going from zoom 1 to zoom 2 give a 500 px wide
                // target rect around the point.
                float scaleChange = zoom / zoomFactor;
                int targetWidth = (int) (viewWidth / scaleChange);
                int targetHeight = (int) (viewHeight / scaleChange);

                RectF targetRect = new RectF(point.x - targetWidth / 2, point.y - targetHeight / 2,
                        point.x + targetWidth / 2, point.y + targetHeight / 2);

                scrollRectToVisible(targetRect, pageIndex, durationMs);
            }
        }, delayMs);
    }

    @Override
    public void smoothScrollToRect(@NonNull final RectF rect, @IntRange(from = 0) final int pageIndex, final long durationMs) {
        final long delayMs;
        if (currentPage != pageIndex) {
            // Change the visible page.
            scrollToPage(pageIndex, false);
            // Waits 500 ms for the page change to settle before mapping the rect into the new
            // page.
            delayMs = 500;
        } else {
            // If there is no page change, we don't need to wait to be able to calculate the rect to scroll to.
            delayMs = 0;
        }

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                RectF targetRect = new RectF();
                MatrixUtils.mapRect(rect, targetRect, getPageMatrix(pageIndex, null));
                scrollRectToVisible(targetRect, pageIndex, durationMs);
            }
        }, delayMs);
    }

    @Override
    public boolean computeScroll() {
        // Page slot scrolling takes priority and is clamped to the content range. Page offsets
        // wait until it ends.
        if (overScroller.computeScrollOffset()) {
            int newX = MathUtils.clamp(overScroller.getCurrX(), 0, getMaxScrollPositionX());
            int newY = MathUtils.clamp(overScroller.getCurrY(), 0, getMaxScrollPositionY());

            view.scrollTo(newX, newY);
            view.onPageScrolled(findPageAt(newX, newY));
            return true;
        }

        final int findResult = findPageAt(view.getScrollX(), view.getScrollY());
        isPageAligned = startPageScroll(findResult, false, true);
        // Landing on a new slot makes it current and resets the zoom. The offset animation is
        // skipped for this pass.
        if (isPageAligned && currentPage != findResult) {
            setCurrentPageInternal(findResult);

            // Trigger a layout update on the page scroller.
            view.updatePages();

            ViewCompat.postInvalidateOnAnimation(view);
            return false;
        }

        view.updatePages();

        if (!scroller.computeScrollOffset() || !isPageAligned) {
            return false;
        }

        // During snap-back the offsets may leave the clamp range. Otherwise they are clamped,
        // which pulls back fling overshoot.
        if (isSnappingPage) {
            pageOffsetX = scroller.getCurrX();
            pageOffsetY = scroller.getCurrY();
        } else {
            // When we zoom in & out we need to make sure we clamp back into min range & max range.
            pageOffsetX = MathUtils.clamp(scroller.getCurrX(), getMinOffsetX(), getMaxOffsetX());
            pageOffsetY = MathUtils.clamp(scroller.getCurrY(), getMinOffsetY(), getMaxOffsetY());
        }

        // Lay out the current page again at the new offsets.
        final PageLayout pageLayout = view.getPageLayout(currentPage);
        if (pageLayout != null) {
            layoutPage(pageLayout);
        }

        return true;
    }

    @Override
    public void refresh() {
        snapIntoPlace(true);
    }

    @Override
    public void setLayoutEnabled(boolean enabled) {
        if (enabled) {
            if (zoomScroller.isFinished()) {
                // The zoom animation is done, so this is now a normal scroll layout pass.
                isSnappingPage = false;
            }
            layoutPending = false;
            scheduleDeferredUpdate();
        }
    }

    @Override
    public void scrollToPage(@IntRange(from = 0) int pageIndex, boolean scrollAnimated) {
        setCurrentPageInternal(pageIndex);

        // If the page is already at its scroll position, only center it.
        if (startPageScroll(pageIndex, false, true)) {
            centerCurrentPage(true, true);
            return;
        }

        // Otherwise scroll to the page's offset.
        int startX = overScroller.getCurrX();
        int startY = overScroller.getCurrY();

        // Clamped, so a slot position can never scroll past the content range.
        int dx = MathUtils.clamp(getPageScrollX(pageIndex), 0, getMaxScrollPositionX()) - startX;
        int dy = MathUtils.clamp(getPageScrollY(pageIndex), 0, getMaxScrollPositionY()) - startY;
        overScroller.startScroll(startX, startY, dx, dy, scrollAnimated ? 200 : 0);

        // Schedule a redraw.
        ViewCompat.postInvalidateOnAnimation(view);
    }

    @Override
    public final void scrollRectToVisible(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration) {
        animateRectIntoView(rect, currentPage, duration, true);
    }

    @Override
    public final void scrollToScreenRect(@NonNull RectF rect) {
        animateRectIntoView(rect, currentPage, 0, false);
    }

    @Override
    public void snapIntoPlace(boolean scrollAnimated) {
        final boolean scrolling = computeScroll();
        final boolean isNotCentered = !centerCurrentPage(false, true);
        // Does nothing while a scroll is running and the page is already centered, or while a
        // pinch snap is running.
        if ((scrolling && !isNotCentered) || isSnappingPage) {
            return;
        }

        if (layoutPending) {
            // Postpone the scrolling while a layout is pending.
            return;
        }

        final int findResult = findPageAt(view.getScrollX(), view.getScrollY());
        // Snaps to the slot nearest the view center.
        isPageAligned = startPageScroll(findResult, true, scrollAnimated);

        // Center the current page after we switched pages.
        centerCurrentPage(!isSnappingPage, scrollAnimated);
    }

    @Override
    public void scrollToCenter(int x, int y, int duration) {
        // Shifts the offsets so that point (x, y) ends up at the view center.
        final int dx = -x + (viewWidth / 2);
        final int dy = -y + (viewHeight / 2);
        scroller.startScroll(pageOffsetX, pageOffsetY, dx, dy, duration);
        ViewCompat.postInvalidateOnAnimation(view);
    }

    @Override
    public void scrollRectIntoView(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration, boolean forceZoom) {
        RectF pageRect = new RectF(rect);
        MatrixUtils.mapRectInPlace(pageRect, getPageMatrix(pageIndex, null));
        RectF screenRect = getCurrentPageRect();

        final int currentPage = Math.max(0, getCurrentPage());

        if (!forceZoom && pageIndex == currentPage && getCurrentPageRect().contains(pageRect)) {
            return;
        }

        // Scales so the rect fills 90% of the current page's screen rect, leaving a margin.
        final float scaledChangeX = screenRect.width() / pageRect.width() * 0.9f;
        final float scaledChangeY = screenRect.height() / pageRect.height() * 0.9f;
        final float pageSpaceDelta = getPageScale(pageIndex);
        // Never exceeds the page's current scale.
        final float targetPageZoomLevel = Math.min(pageSpaceDelta, Math.min(scaledChangeX * pageSpaceDelta, scaledChangeY * pageSpaceDelta));
        // Never zooms out below the initial zoom, even if minZoom is lower.
        float ensureVisibleTargetZoom = MathUtils.clamp(targetPageZoomLevel, Math.max(getMinZoom(), initialZoom), getMaxZoom());

        animateZoomAndScrollTo((int) rect.centerX(), (int) rect.centerY(), pageIndex, ensureVisibleTargetZoom, duration, 100);
    }

    @NonNull
    @Override
    public RectF toViewRect(@NonNull RectF pdfRect) {
        // Compensate for the current offset, so we translate our page space rect into the screen space.
        RectF offsetRect = new RectF(pdfRect);

        int currentPageHeight = getScaledPageHeight(getCurrentPage());
        int currentPageWidth = getScaledPageWidth(getCurrentPage());

        float deltaX = 0;
        float deltaY = 0;

        // When the rect is taller than the page, it is centered on the page.
        if (currentPageHeight < pdfRect.height()) {
            // The page is really tiny...
            deltaY = -(offsetRect.top + (int) (pdfRect.height() - currentPageHeight) / 2);
        } else {
            // Otherwise it is shifted only as far as needed to fit within the page height.
            deltaY = -Math.min(offsetRect.top, Math.max(pdfRect.bottom - currentPageHeight, 0.0f));
        }

        if (currentPageWidth < pdfRect.width()) {
            // The page is really tiny...
            deltaX = -(offsetRect.left + (int) (pdfRect.width() - currentPageWidth) / 2);
        } else {
            deltaX = -Math.min(offsetRect.left, Math.max(pdfRect.right - currentPageWidth, 0.0f));
        }

        // Move into position.
        offsetRect.top += deltaY;
        offsetRect.bottom += deltaY;

        offsetRect.left += deltaX;
        offsetRect.right += deltaX;
        return offsetRect;
    }

    // Sets the current page, resetting the zoom and the page offsets, and lays out the previously current page again.
    final void setCurrentPageInternal(@IntRange(from = -1) int pageIndex) {
        // Sanity check to avoid index out of bounds.
        if (pageIndex == -1) {
            pageIndex = 0;
        }

        // Reset the zoom to normal mode, so we can properly leave into the new page.
        zoomFactor = initialZoom;

        // Stores only the page's position within the view; the slot scroll part is subtracted.
        pageOffsetX = getPageLeft(pageIndex) - getPageScrollX(pageIndex);
        pageOffsetY = getPageTop(pageIndex) - getPageScrollY(pageIndex);

        currentPage = pageIndex;

        // Zoom was just reset, so the previously current page is measured and laid out again at
        // the initial zoom.
        PageLayout pageLayout = view.getPageLayout(lastLayoutPage);
        if (pageLayout != null) {
            layoutPageSize(pageLayout, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutPage(pageLayout);
        }
        lastLayoutPage = currentPage;
    }

    private void animateRectIntoView(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long duration, boolean shouldClip) {
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Adjust rect for page Offset.
        rect.left += pageOffsetX;
        rect.right += pageOffsetX;
        rect.top += pageOffsetY;
        rect.bottom += pageOffsetY;

        if (shouldClip) {
            clampRectToView(rect, pageIndex);
        }

        zoomScroller.animateRect(viewRect, rect, zoomFactor, duration);
    }

    // Clamp the desired rectangle so we stay within the viewport or page bounds.
    private void clampRectToView(@NonNull RectF rect, @IntRange(from = 0) int pageIndex) {
        // Bounds extend to the view or the zoomed page, whichever is larger.
        int minX = Math.min(pageOffsetX, 0);
        int minY = Math.min(pageOffsetY, 0);

        int maxX = Math.max(getScaledPageWidth(pageIndex), viewWidth);
        int maxY = Math.max(getScaledPageHeight(pageIndex), viewHeight);
        RectF boundsRect = new RectF(minX, minY, maxX, maxY);
        RectUtils.clampInto(rect, boundsRect);
    }

    final boolean isPageCentered() {
        return centerCurrentPage(false, true);
    }

    /**
     * Returns true only when the view already sits exactly on the page slot. Otherwise it
     * optionally starts the scroll to it.
     */
    private boolean startPageScroll(@IntRange(from = 0) int pageIndex, boolean performScroll, boolean scrollAnimated) {
        int dx = getPageScrollX(pageIndex) - view.getScrollX();
        int dy = getPageScrollY(pageIndex) - view.getScrollY();

        if (dx == 0 && dy == 0) {
            return true;
        }
        if (performScroll) {
            overScroller.startScroll(view.getScrollX(), view.getScrollY(), dx, dy, scrollAnimated ? 200 : 0);
            ViewCompat.postInvalidateOnAnimation(view);
        }
        return false;
    }

    private boolean centerCurrentPage(boolean performScroll, boolean scrollAnimated) {
        // A 0.01 tolerance keeps float noise from counting as zoomed out.
        if (zoomFactor + 0.01f < initialZoom) {
            if (performScroll) {
                RectF rect = document.getPageSize(currentPage).toRect();
                if (!fitWithinBounds) {
                    RectF transformedRect = getTransformedRect();
                    rect = new RectF(rect.left, (transformedRect.bottom + transformedRect.top) / 2f + 1, rect.right, (transformedRect.bottom + transformedRect.top) / 2f - 1);
                }
                smoothScrollToRect(rect, currentPage, scrollAnimated ? 200 : 0);
            }
            return false;
        }

        final int zoomedPageWidth = (int) (scaledPageSizes.get(currentPage).width * zoomFactor);
        final int zoomedPageHeight = (int) (scaledPageSizes.get(currentPage).height * zoomFactor);

        final int originX = pageOffsetX;
        final int originY = pageOffsetY;
        // An axis is centered only if the zoomed page fits in it; otherwise the existing offset is
        // kept.
        final int targetX = zoomedPageWidth <= viewWidth ? (viewWidth - zoomedPageWidth) / 2 : originX;
        final int targetY = zoomedPageHeight <= viewHeight ? (viewHeight - zoomedPageHeight) / 2 : originY;
        if (originX == targetX && originY == targetY) {
            return true;
        }

        if (performScroll) {
            scroller.startScroll(originX, originY, targetX - originX, targetY - originY, scrollAnimated ? 200 : 0);
            // Schedule a redraw.
            ViewCompat.postInvalidateOnAnimation(view);
        }
        return false;
    }

    /**
     * Example: viewWidth 1000 and a zoomed width 1500 give an offset range of -500 to 0. A page
     * narrower than the view gives 0 to the free space.
     */
    final int getMinOffsetX() {
        int zoomedPageWidth = (int) (scaledPageSizes.get(currentPage).width * zoomFactor);
        return Math.min(viewWidth - zoomedPageWidth, 0);
    }

    final int getMaxOffsetX() {
        int zoomedPageWidth = (int) (scaledPageSizes.get(currentPage).width * zoomFactor);
        return Math.max(viewWidth - zoomedPageWidth, 0);
    }

    final int getMinOffsetY() {
        final int zoomedPageHeight = (int) (scaledPageSizes.get(currentPage).height * zoomFactor);
        return Math.min(viewHeight - zoomedPageHeight, 0);
    }

    final int getMaxOffsetY() {
        final int zoomedPageHeight = (int) (scaledPageSizes.get(currentPage).height * zoomFactor);
        return Math.max(viewHeight - zoomedPageHeight, 0);
    }

    @Override
    public int getScaledPageHeight(@IntRange(from = 0) int index) {
        return (int) (index == currentPage ? scaledPageSizes.get(index).height * zoomFactor : scaledPageSizes.get(index).height * initialZoom);
    }

    public int getScaledPageWidth(@IntRange(from = 0) int index) {
        return (int) (index == currentPage ? scaledPageSizes.get(index).width * zoomFactor :
                scaledPageSizes.get(index).width * initialZoom);
    }
}
