/*
 * Places each spread one view width plus page spacing further right, and handles touch by choosing
 * between two scrollers. One pans a zoomed spread within itself; the other moves the view between
 * spreads. The constructor fills the page offsets once, and every offset lookup reads that array.
 * handleDown records whether the current spread already touches its left or right view edge.
 * handleScroll and handleFling read those flags to pick a scroller, so a down event has to come
 * first. Vertical range and offset are nonzero only while zoom differs from initialZoom.
 */
package com.pspdfkit.framework;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.framework.views.document.DocumentView;

/**
 * Lays out spreads of pages side by side and scrolls horizontally from spread to spread.
 */
public final class ScrollingSpreadLayout extends PageScrollController {

    /**
     * Set in handleDown: true when the spread's left edge is at or right of the view's left edge.
     */
    private boolean reachedStart = false;
    /**
     * Set in handleDown: true when the spread's zoomed width plus any gap, shifted by
     * scrollOffsetX, fits within viewWidth.
     */
    private boolean reachedEnd = false;

    /**
     * One entry per page, and the two pages of a spread share the same value.
     */
    private int[] pageOffsets;

    public ScrollingSpreadLayout(
            @NonNull DocumentView view,
            int viewWidth,
            int viewHeight,
            float minZoom,
            float maxZoom,
            int pageSpacing,
            boolean dualPageMode,
            boolean firstPageAlone,
            boolean spreadGapEnabled) {
        super(
                view,
                viewWidth,
                viewHeight,
                minZoom,
                maxZoom,
                pageSpacing,
                dualPageMode,
                firstPageAlone,
                spreadGapEnabled);
        final int numPages = document.getPageCount();
        pageOffsets = new int[numPages];
        if (numPages > 0) {
            pageOffsets[0] = 0;
            if (numPages > 1) {
                // When the first two pages form a spread, both start at offset 0.
                int offsetAcc = 1;
                if (firstPageAlone) {
                    pageOffsets[1] = 0;
                    offsetAcc = 2;
                }
                // Each page sits one spread step past the page two before it. With viewWidth 1000,
                // spacing 20 and five pages paired from page 0, this gives 0,0,1020,1020,2040.
                for (int i = offsetAcc; i < numPages; i++) {
                    pageOffsets[i] = pageOffsets[Math.max(i - 2, 0)] + viewWidth + pageSpacing;
                }
            }
            // Runs after every offset exists and is skipped for an empty document.
            setCurrentPageInternal(currentPage);
        }
    }

    /**
     * Returns the horizontal offset of a page, given its index.
     *
     * @param pageIndex The 0 based page index.
     */
    @Override
    public final int getPageScrollX(@IntRange(from = 0) int pageIndex) {
        return pageOffsets[pageIndex];
    }

    @Override
    public final int getVerticalScrollRange() {
        // Adds the vertical panning range only while zoomed away from the initial zoom.
        return viewHeight + (zoom != initialZoom ? (getMaxScrollY() - getMinScrollY()) : 0);
    }

    @Override
    public final int getHorizontalScrollOffset() {
        // Clamps overscroll past the left edge to 0.
        return Math.max(view.getScrollX(), 0);
    }

    @Override
    public final int getVerticalScrollOffset() {
        return zoom != initialZoom ? -scrollOffsetY : 0;
    }

    @Override
    public final boolean handleDown() {
        super.handleDown();
        scroller.forceFinished(true);
        reachedStart = scrollOffsetX >= 0;
        // Example: a 900 px spread at zoom 1.5 is 1350 px; adding a 16 px gap and scrollOffsetX of
        // -366 gives exactly 1000, so with a 1000 px view the end is reached.
        reachedEnd = (int) (getSpreadWidth(currentPage) * zoom)
                + (isSinglePage(currentPage) ? 0 : spreadGap) + scrollOffsetX <= viewWidth;
        return true;
    }

    @Override
    public final int getHorizontalScrollRange() {
        return viewWidth + getMaxScrollPositionX();
    }

    @Override
    public final boolean handleFling(int velocityX, int velocityY) {
        if (touchActive) {
            return false;
        }
        // Positive velocity heads toward later spreads. A fling that pushes past an edge already
        // reached cancels panning.
        final boolean cancelScroll = (velocityX < 0 && reachedStart) || (velocityX > 0 && reachedEnd);
        if ((!cancelScroll && scrollSettled) || !isAtRestPosition()) {
            // Fling within the current spread.
            scroller.forceFinished(true);
            final int width = (int) (zoom * getSpreadWidth(currentPage)) + (isSinglePage(currentPage) ? 0 : spreadGap);
            final int height = (int) (zoom * getSpreadHeight(currentPage));
            // An axis whose zoomed size is smaller than the view gets zero velocity. The bounds
            // allow 200 px of overshoot beyond each limit.
            scroller.fling(scrollOffsetX,
                    scrollOffsetY,
                    -(width < viewWidth ? 0 : velocityX),
                    -(height < viewHeight ? 0 : velocityY),
                    getMinScrollX() - 200,
                    getMaxScrollX() + 200,
                    getMinScrollY() - 200,
                    getMaxScrollY() + 200);
        } else {
            // Move to the neighbouring spread in the fling direction.
            int pageCount = document.getPageCount();
            // Steps two pages from the spread at the saved position, clamped to valid pages. For
            // example, from page 3 a positive velocity targets page 5.
            int page = MathUtils.clamp(findPageAt(savedScrollX, savedScrollY) + 2 * (int) Math.signum(velocityX), 0, pageCount - 1);
            int scrollDelta = pageOffsets[page] - view.getScrollX();
            overScroller.startScroll(view.getScrollX(), view.getScrollY(), scrollDelta, 0, 200);
        }
        ViewCompat.postInvalidateOnAnimation(view);
        return true;
    }

    /**
     * @return The offset of the last page.
     */
    @Override
    public final int getMaxScrollPositionX() {
        return pageOffsets[document.getPageCount() - 1];
    }

    @Override
    public final int getMaxScrollPositionY() {
        return 0;
    }

    @Override
    public final boolean handleScroll(int dx, int dy) {
        final boolean cancelScroll = (dx < 0 && reachedStart) || (dx > 0 && reachedEnd);
        if ((!cancelScroll && scrollSettled) || !isAtRestPosition()) {
            final int width = (int) (zoom * getSpreadWidth(currentPage)) + (isSinglePage(currentPage) ? 0 : spreadGap);
            final int height = (int) (zoom * getSpreadHeight(currentPage));
            scroller.startScroll(
                    scrollOffsetX,
                    scrollOffsetY,
                    -(width < viewWidth ? 0 : dx),
                    -(height < viewHeight ? 0 : dy),
                    0);
        } else {
            // Between spreads, the view follows the raw drag with zero duration.
            overScroller.startScroll(view.getScrollX(), view.getScrollY(), dx, dy, 0);
        }
        ViewCompat.postInvalidateOnAnimation(view);
        return true;
    }

    /**
     * Finds the spread shown at the given horizontal scroll position.
     *
     * @param xPosition The horizontal scroll position.
     * @param yPosition Ignored by this layout.
     * @return The left page of the spread found, or the current page's spread if none matches.
     */
    @Override
    public final int findPageAt(int xPosition, int yPosition) {
        int page = currentPage;
        // Tests the viewport's horizontal centre, not its left edge.
        final int findPosition = xPosition + (viewWidth) / 2;
        final int pageCount = pageOffsets.length;
        for (int i = 0; i < pageCount; i++) {
            if (i == pageCount - 1) {
                page = i;
            } else if (pageOffsets[i] <= findPosition && findPosition < pageOffsets[i + 1]) {
                page = i;
                break;
            }
        }
        return getLeftPage(page);
    }

    @Override
    public final int getPageScrollY(@IntRange(from = 0) int pageIndex) {
        return 0;
    }
}
