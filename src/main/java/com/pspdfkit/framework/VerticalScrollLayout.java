package com.pspdfkit.framework;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.framework.views.document.DocumentView;

/**
 * Stacks pages top to bottom. Every slot is the full view height plus spacing tall, whatever the
 * page's own height.
 */
public final class VerticalScrollLayout extends ScrollLayoutBase {
    private int[] pageOffsets;
    private boolean atTopEdge;
    private boolean atBottomEdge = false;

    public VerticalScrollLayout(@NonNull DocumentView view, int width, int height, float minZoom, float maxZoom, int spacing, boolean fitWithinBounds) {
        super(view, width, height, minZoom, maxZoom, spacing, fitWithinBounds);

        int numPages = document.getPageCount();
        // Needs at least one page. Example: height 1920 and spacing 20 give offsets 0, 1940, 3880.
        pageOffsets = new int[numPages];
        pageOffsets[0] = 0;
        for (int i = 1; i < pageOffsets.length; i++) {
            pageOffsets[i] = pageOffsets[i - 1] + height + spacing;
        }

        // Runs again because the super constructor ran before pageOffsets existed.
        setCurrentPageInternal(currentPage);
    }

    @Override
    public int getHorizontalScrollRange() {
        int zoomWidthOffset = zoomFactor != initialZoom ? getMaxOffsetX() - getMinOffsetX() : 0;
        // When zoomed, adds the horizontal scroll range of the current page.
        return viewWidth + zoomWidthOffset;
    }

    @Override
    public int getVerticalScrollRange() {
        // The view height plus the scroll position of the last page's slot.
        return viewHeight + getMaxScrollPositionY();
    }

    @Override
    public int getHorizontalScrollOffset() {
        // In vertical scrolling mode, this is the horizontal offset of the zoomed current page.
        return zoomFactor != initialZoom ? -pageOffsetX : 0;
    }

    @Override
    public int getVerticalScrollOffset() {
        // In vertical scrolling mode, this is the view's vertical scroll position.
        return Math.max(view.getScrollY(), 0);
    }

    @Override
    public int getPageTop(@IntRange(from = 0) int pageIndex) {
        final int basePageHeight = (int) (scaledPageSizes.get(pageIndex).height * initialZoom);
        final int pageOffsetInView;
        // Pages before the current one are centered, or raised so their bottom edge meets the view
        // edge. Example: viewHeight 1920 and page 2000 give -80.
        if (pageIndex >= currentPage || currentPage == -1) {
            if (pageIndex == currentPage) {
                pageOffsetInView = pageOffsetY;
            } else {
                pageOffsetInView = Math.max((viewHeight - basePageHeight) / 2, 0);
            }
        } else if (viewHeight > basePageHeight) {
            pageOffsetInView = (viewHeight - basePageHeight) / 2;
        } else {
            pageOffsetInView = viewHeight - basePageHeight;
        }

        return pageOffsetInView + pageOffsets[pageIndex];
    }

    @Override
    public boolean handleDown() {
        super.handleDown();

        // Remember if we were at the top/bottom edge prior to starting the fling. We don't want to trigger a new page by flinging past the edge.
        scroller.forceFinished(true);
        // The page's top edge is at or below the view's top edge.
        atTopEdge = pageOffsetY >= 0;
        // The zoomed page's bottom edge is at or above the view's bottom edge.
        atBottomEdge = (int) (scaledPageSizes.get(currentPage).height * zoomFactor) + pageOffsetY <= viewHeight;

        return true;
    }

    @Override
    public boolean handleFling(int vx, int vy) {
        // No fling while a pinch is in progress.
        if (isScaling) {
            return false;
        }
        // Fling inside the page, unless the fling leaves an edge the page was already at.
        if (!(atTopEdge && vy < 0 || atBottomEdge && vy > 0) && isPageAligned || !isPageCentered()) {
            scroller.forceFinished(true);

            int scaledPageHeight = (int) (scaledPageSizes.get(currentPage).height * zoomFactor);
            int scaledPageWidth = (int) (scaledPageSizes.get(currentPage).width * zoomFactor);

            // Only allow scrolling along an axis on which the page is not smaller than the screen.
            final boolean scrollY = scaledPageHeight >= viewHeight;
            vy = scrollY ? vy : 0;
            final boolean scrollX = scaledPageWidth >= viewWidth;
            vx = scrollX ? vx : 0;
            // Allows 200 px of overshoot on each side; computeScroll clamps back later.
            scroller.fling(pageOffsetX, pageOffsetY, -vx, -vy, getMinOffsetX() - 200, getMaxOffsetX() + 200, getMinOffsetY() - 200, getMaxOffsetY() + 200);
        } else {
            int pageCount = document.getPageCount();
            // Moves one page in the fling direction from the page seen at gesture start, clamped
            // to the ends. With vy == 0 it stays put.
            int targetPage = MathUtils.clamp(findPageAt(savedScrollX, savedScrollY) + (int) Math.signum(vy), 0, pageCount - 1);
            int dy = pageOffsets[targetPage] - view.getScrollY();
            // Only y changes. Paging animates for 200 ms.
            overScroller.startScroll(view.getScrollX(), view.getScrollY(), 0, dy, 200);
        }

        ViewCompat.postInvalidateOnAnimation(view);
        return true;
    }

    @Override
    public boolean handleScroll(int dx, int dy) {
        // Scroll inside the page, unless the scroll leaves an edge the page was already at.
        if (!(atTopEdge && dy < 0 || atBottomEdge && dy > 0) && isPageAligned || !isPageCentered()) {
            int scaledPageHeight = (int) (scaledPageSizes.get(currentPage).height * zoomFactor);
            int scaledPageWidth = (int) (scaledPageSizes.get(currentPage).width * zoomFactor);

            // Only allow scrolling along an axis on which the page is not smaller than the screen.
            final boolean scrollY = scaledPageHeight >= viewHeight;
            dy = scrollY ? dy : 0;
            final boolean scrollX = scaledPageWidth >= viewWidth;
            dx = scrollX ? dx : 0;
            // Zero duration applies the move on the next computeScroll pass.
            scroller.startScroll(pageOffsetX, pageOffsetY, -dx, -dy, 0);
        } else {
            overScroller.startScroll(view.getScrollX(), view.getScrollY(), dx, dy, 0);
        }

        ViewCompat.postInvalidateOnAnimation(view);
        return true;
    }

    @Override
    public int getPageScrollY(@IntRange(from = 0) int index) {
        // Returns the slot's scroll position, which ScrollLayoutBase uses as the page's y
        // position.
        return pageOffsets[index];
    }

    @Override
    public int getMaxScrollPositionY() {
        // The maximum vertical scroll, which is where the last slot starts.
        return pageOffsets[document.getPageCount() - 1];
    }

    @Override
    public int findPageAt(int scrollX, int scrollY) {
        // Use the middle of the screen as the center point.
        int scrollYHalfView = scrollY + (viewHeight / 2);

        // Find the page whose slot contains the center point; fall back to the last page.
        int lowestPageVisible = currentPage;
        for (int i = 0, length = pageOffsets.length; i < length; i++) {
            // Reached only when no earlier slot matched, so centers past the last slot start map
            // to the last page.
            if (i == length - 1) {
                lowestPageVisible = i;
            } else if (pageOffsets[i] <= scrollYHalfView && scrollYHalfView < pageOffsets[i + 1]) {
                lowestPageVisible = i;
                break;
            }
        }
        return lowestPageVisible;
    }

    @Override
    public int getPageScrollX(@IntRange(from = 0) int page) {
        // Vertical mode never scrolls horizontally, so every x position is 0.
        return 0;
    }

    @Override
    public int getMaxScrollPositionX() {
        return 0;
    }
}
