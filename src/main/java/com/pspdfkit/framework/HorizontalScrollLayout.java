package com.pspdfkit.framework;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.framework.views.document.DocumentView;

/**
 * Lays pages out left to right. Every page gets a slot of the full view width plus spacing,
 * whatever its own width, so a page's scroll position depends only on its index.
 */
public final class HorizontalScrollLayout extends ScrollLayoutBase {
    private int[] pageOffsets;
    private boolean atStartEdge = false;
    private boolean atEndEdge = false;

    public HorizontalScrollLayout(@NonNull DocumentView view, int width, int height, float minZoom, float maxZoom, int spacing, boolean fitWithinBounds) {
        super(view, width, height, minZoom, maxZoom, spacing, fitWithinBounds);

        int numPages = document.getPageCount();
        // Needs at least one page: with zero pages, writing index 0 throws. Example: width 1080
        // and spacing 20 give offsets 0, 1100, 2200.
        pageOffsets = new int[numPages];
        pageOffsets[0] = 0;
        for (int i = 1; i < pageOffsets.length; i++) {
            pageOffsets[i] = pageOffsets[i - 1] + width + spacing;
        }

        // Runs again here because the super constructor set up the page before pageOffsets
        // existed. This recomputes pageOffsetX/Y from the slot positions.
        setCurrentPageInternal(currentPage);
    }

    @Override
    public boolean handleDown() {
        super.handleDown();

        // Remember if we were at the start/end edge prior to starting the fling. We don't want to trigger a new page by flinging past the edge.
        scroller.forceFinished(true);
        // The page's left edge is at or right of the view's left edge.
        atStartEdge = pageOffsetX >= 0;
        // The zoomed page's right edge is at or left of the view's right edge.
        atEndEdge = (int) (scaledPageSizes.get(currentPage).width * zoomFactor) + pageOffsetX <= viewWidth;

        return true;
    }

    @Override
    public int getHorizontalScrollRange() {
        // The view width plus the scroll position of the last page's slot.
        return viewWidth + getMaxScrollPositionX();
    }

    @Override
    public int getVerticalScrollRange() {
        // When zoomed, add the vertical scroll range of the current page.
        int zoomHeightOffset = zoomFactor != initialZoom ? getMaxOffsetY() - getMinOffsetY() : 0;
        return viewHeight + zoomHeightOffset;
    }

    @Override
    public int getHorizontalScrollOffset() {
        // In horizontal scrolling mode, this is the view's horizontal scroll position.
        return Math.max(view.getScrollX(), 0);
    }

    @Override
    public int getVerticalScrollOffset() {
        // In horizontal scrolling mode, this is the vertical offset of the zoomed current page.
        return zoomFactor != initialZoom ? -pageOffsetY : 0;
    }

    @Override
    public int getPageLeft(@IntRange(from = 0) int pageIndex) {
        final int basePageWidth = (int) (scaledPageSizes.get(pageIndex).width * initialZoom);
        final int pageOffsetInView;
        // Pages after the current one, or all pages when there is none, are centered if narrower
        // than the view. Earlier pages are centered, or pushed left so their right edge meets the
        // view edge. Example: viewWidth 1080 and page 1200 give -120.
        if (pageIndex >= currentPage || currentPage == -1) {
            if (pageIndex == currentPage) {
                pageOffsetInView = pageOffsetX;
            } else {
                pageOffsetInView = Math.max((viewWidth - basePageWidth) / 2, 0);
            }
        } else if (viewWidth > basePageWidth) {
            pageOffsetInView = (viewWidth - basePageWidth) / 2;
        } else {
            pageOffsetInView = viewWidth - basePageWidth;
        }

        return pageOffsetInView + pageOffsets[pageIndex];
    }

    @Override
    public boolean handleFling(int vx, int vy) {
        // No fling while a pinch is in progress; false leaves the gesture to the caller.
        if (isScaling) {
            return false;
        }
        // Fling inside the page, unless the fling leaves an edge the page was already at.
        if (!(atStartEdge && vx < 0 || atEndEdge && vx > 0) && isPageAligned || !isPageCentered()) {
            scroller.forceFinished(true);

            int scaledPageHeight = (int) (scaledPageSizes.get(currentPage).height * zoomFactor);
            int scaledPageWidth = (int) (scaledPageSizes.get(currentPage).width * zoomFactor);

            // Only allow scrolling along an axis on which the page is not smaller than the screen.
            boolean scrollY = scaledPageHeight >= viewHeight;
            vy = scrollY ? vy : 0;
            boolean scrollX = scaledPageWidth >= viewWidth;
            vx = scrollX ? vx : 0;

            // Lets the fling overshoot the valid offset range by 200 px on each side;
            // computeScroll clamps back later.
            scroller.fling(pageOffsetX, pageOffsetY, -vx, -vy, getMinOffsetX() - 200, getMaxOffsetX() + 200, getMinOffsetY() - 200, getMaxOffsetY() + 200);
        } else {
            int pageCount = document.getPageCount();
            // Moves one page in the fling direction from the page seen at gesture start, clamped
            // to the ends. Example: start on page 2 with vx > 0 gives page 3. With vx == 0 it
            // stays on page 2.
            int targetPage = MathUtils.clamp(findPageAt(savedScrollX, savedScrollY) + (int) Math.signum(vx), 0, pageCount - 1);
            int dx = pageOffsets[targetPage] - view.getScrollX();
            // Only x changes. Paging animates for 200 ms.
            overScroller.startScroll(view.getScrollX(), view.getScrollY(), dx, 0, 200);
        }

        ViewCompat.postInvalidateOnAnimation(view);
        return true;
    }

    @Override
    public boolean handleScroll(int dx, int dy) {
        // Scroll inside the page, unless the scroll leaves an edge the page was already at.
        if (!(atStartEdge && dx < 0 || atEndEdge && dx > 0) && isPageAligned || !isPageCentered()) {
            int scaledPageHeight = (int) (scaledPageSizes.get(currentPage).height * zoomFactor);
            int scaledPageWidth = (int) (scaledPageSizes.get(currentPage).width * zoomFactor);

            // Only allow scrolling along an axis on which the page is not smaller than the screen.
            final boolean scrollY = scaledPageHeight >= viewHeight;
            dy = scrollY ? dy : 0;
            final boolean scrollX = scaledPageWidth >= viewWidth;
            dx = scrollX ? dx : 0;

            // Zero duration, so the offset jumps on the next computeScroll pass.
            scroller.startScroll(pageOffsetX, pageOffsetY, -dx, -dy, 0);
        } else {
            overScroller.startScroll(view.getScrollX(), view.getScrollY(), dx, dy, 0);
        }

        ViewCompat.postInvalidateOnAnimation(view);
        return true;
    }

    @Override
    public int getPageScrollX(@IntRange(from = 0) int index) {
        // Returns the slot's scroll position; ScrollLayoutBase relies on this as the page's x
        // position.
        return pageOffsets[index];
    }

    @Override
    public int getMaxScrollPositionX() {
        // The maximum horizontal scroll, which is where the last slot starts.
        return pageOffsets[document.getPageCount() - 1];
    }

    @Override
    public int findPageAt(int scrollX, int scrollY) {
        // Use the middle of the screen as the center point.
        int scrollXHalfView = scrollX + (viewWidth / 2);

        // Find the page whose slot contains the center point; fall back to the last page.
        int lowestPageVisible = currentPage;
        for (int i = 0, length = pageOffsets.length; i < length; i++) {
            // Reached only when no earlier slot contained the center, so centers past the last
            // slot start map to the last page.
            if (i == length - 1) {
                lowestPageVisible = i;
            } else if (pageOffsets[i] <= scrollXHalfView && scrollXHalfView < pageOffsets[i + 1]) {
                lowestPageVisible = i;
                break;
            }
        }
        return lowestPageVisible;
    }

    @Override
    public int getPageScrollY(@IntRange(from = 0) int page) {
        // Horizontal mode never scrolls vertically, so every page's vertical scroll position is 0.
        return 0;
    }

    @Override
    public int getMaxScrollPositionY() {
        return 0;
    }
}
