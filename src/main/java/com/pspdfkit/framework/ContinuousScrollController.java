/*
 * Lays out pages in one vertical column of slots, each one viewport high, and decides whether a
 * gesture pans the current spread or moves the view to another slot. Each page's slot top is
 * stored in pageOffsets and reported through getPageScrollY. The base controller's overScroller
 * scrolls the view to those slots, while horizontal view scroll stays zero. handleDown records
 * whether the spread touches its top or bottom edge. handleFling and handleScroll then either move
 * between slots with the overScroller or pan the spread through the scroller and scrollOffsetX/Y.
 */
package com.pspdfkit.framework;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.framework.views.document.DocumentView;

public final class ContinuousScrollController extends PageScrollController {
    /**
     * Set by handleDown when scrollOffsetY is zero or more, so the spread's top is not above the
     * viewport top; combined with a negative dy or velocityY it sends the gesture to another slot.
     */
    private boolean atTopEdge = false;
    /**
     * Set by handleDown when the zoomed spread's bottom, scrollOffsetY plus its height, lies
     * within viewHeight; combined with a positive dy or velocityY it leaves the spread.
     */
    private boolean atBottomEdge = false;
    /**
     * Slot top of each page, indexed by page; read by getPageScrollY, getMaxScrollPositionY and
     * findPageAt.
     */
    private int[] pageOffsets;

    public ContinuousScrollController(@NonNull DocumentView view, int viewWidth, int viewHeight,
                                      float minZoom, float maxZoom, int pageSpacing,
                                      final boolean dualPageMode, final boolean firstPageAlone, boolean spreadGapEnabled) {
        super(view, viewWidth, viewHeight, minZoom, maxZoom, pageSpacing, dualPageMode, firstPageAlone, spreadGapEnabled);
        // Vertical offset of each page within the content.
        final int pageCount = document.getPageCount();
        // Offsets repeat per pair: page i takes the offset of page i-2 plus one step. For example,
        // with viewHeight 1000 and spacing 20, offsets run 0, 0, 1020, 1020, 2040 when
        // firstPageAlone is set.
        pageOffsets = new int[pageCount];
        if (pageCount > 0) {
            pageOffsets[0] = 0;
            int startOffset = 1;
            if (pageCount > 1) {
                // With firstPageAlone, the second page shares the offset of the first page.
                if (firstPageAlone) {
                    pageOffsets[1] = 0;
                    startOffset = 2;
                }
                for (; startOffset < pageCount; startOffset++) {
                    // Without firstPageAlone the loop starts at 1, and pages 1 and 2 both read
                    // pageOffsets[0], giving 0, 1020, 1020, 2040, 2040 for the numbers above, so
                    // page 0 stands alone. The step is always viewHeight plus pageSpacing,
                    // whatever the page sizes.
                    pageOffsets[startOffset] = pageOffsets[Math.max(startOffset - 2, 0)] + viewHeight + pageSpacing;
                }
            }
            this.setCurrentPageInternal(currentPage);
        }
    }

    /**
     * Every slot starts at horizontal view scroll 0; horizontal placement comes from getPageLeft
     * and scrollOffsetX instead.
     */
    @Override
    public final int getPageScrollX(@IntRange(from = 0) int pageIndex) {
        return 0;
    }

    /**
     * Content height is the last slot's top plus one viewport: with offsets 0, 0, 1020, 1020, 2040
     * and viewHeight 1000 this is 3040.
     */
    @Override
    public final int getVerticalScrollRange() {
        return this.viewHeight + this.getMaxScrollPositionY();
    }

    @Override
    public final int getMaxScrollPositionY() {
        // This is the last page's top offset, so scrolling ends with that page at the top. An
        // empty document would index -1 here.
        return pageOffsets[document.getPageCount() - 1];
    }

    /**
     * The view never scrolls sideways, so computeScroll and scrollToPage clamp the view's x scroll
     * to 0.
     */
    @Override
    public final int getMaxScrollPositionX() {
        return 0;
    }

    /**
     * Pages of a pair share an offset, so the first of them has an empty range and the match lands
     * on the second. For example, with offsets 0, 0, 1020, 1020, 2040, viewHeight 1000 and y 600,
     * y becomes 1100, indices 0 to 2 fail and index 3 matches.
     */
    @Override
    public final int findPageAt(int x, int y) {
        // middle of the viewport
        y += viewHeight / 2;
        int highestPage = currentPage;
        // Fall back to the current page if no page contains the position.
        for (int i = 0, length = pageOffsets.length; i < length; i++) {
            final int currentOffset = pageOffsets[i];
            // The last index matches without a range test, so a y past the final offset, or any y
            // that no range holds, yields the last page; currentPage only survives when
            // pageOffsets is empty.
            if (i == length - 1 ) {
                highestPage = i;
                break;
            }

            final int nextOffset = pageOffsets[i + 1];

            if (currentOffset <= y && y < nextOffset) {
                highestPage = i;
                break;
            }
        }

        // Snap to the left page of the pair.
        return getLeftPage(highestPage);
    }

    /**
     * The range grows by the pan span only when zoomed: viewWidth 1000 and a 1500-wide zoomed
     * single page give min -500 and max 0, so the range is 1500.
     */
    @Override
    public final int getHorizontalScrollRange() {
        return this.viewWidth + (zoom != initialZoom ? (getMaxScrollX() - getMinScrollX()) : 0);
    }

    /**
     * Negative view scroll from overscroll is reported as 0.
     */
    @Override
    public final int getVerticalScrollOffset() {
        return Math.max(view.getScrollY(), 0);
    }

    /**
     * Negating scrollOffsetX turns a pan to the left, which makes the offset negative, into a
     * positive scroll offset.
     */
    @Override
    public final int getHorizontalScrollOffset() {
        return zoom != initialZoom ? -scrollOffsetX : 0;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to pageCount - 1.
     */
    @Override
    public final int getPageScrollY(@IntRange(from = 0) int pageIndex) {
        return pageOffsets[pageIndex];
    }

    /**
     * Pages before the current spread's left page are lifted by the amount that getSpreadHeight
     * exceeds viewHeight; for a height of 1300 and viewHeight 1000 they move up 300.
     */
    @Override
    public final int getPageTop(@IntRange(from = 0) int pageIndex) {
        int height = getSpreadHeight(pageIndex);
        int pageLeft = getLeftPage(currentPage);
        if(pageIndex < pageLeft && pageLeft != -1 && height > viewHeight){
            return super.getPageTop(pageIndex) - (height - viewHeight);
        }
        return super.getPageTop(pageIndex);
    }

    @Override
    public final boolean handleDown() {
        super.handleDown();

        // Stops any pan still running, so the edge tests below read a fixed scrollOffsetY.
        scroller.forceFinished(true);
        atTopEdge = scrollOffsetY >= 0;
        final int contentBottom = (int) (getSpreadHeight(currentPage) * zoom);
        atBottomEdge = contentBottom + scrollOffsetY <= viewHeight;

        return true;
    }

    @Override
    public final boolean handleFling(int velocityX, int velocityY) {
        // Flings are ignored during a pinch, since beginZoom sets touchActive.
        if (touchActive) return false;
        boolean normalScrollingAtEdge = (atTopEdge && velocityY < 0) || (atBottomEdge && velocityY > 0);
        // The fling moves between slots only at rest position (centred, with zoom not below
        // initialZoom), and only when it pushes past an edge or the view is not settled on a slot;
        // otherwise it pans.
        if ((normalScrollingAtEdge || !scrollSettled) && isAtRestPosition()) {
            // Jump two pages in the fling direction.
            int pageCount = document.getPageCount();
            // The page comes from the scroll saved at handleDown, and signum times 2 moves one
            // spread: from page 2, a positive velocityY targets page 4 and a negative one targets
            // page 0, clamped to the last page.
            final int nextPage = MathUtils.clamp(findPageAt(savedScrollX, savedScrollY) + (int) Math.signum(velocityY) * 2, 0, pageCount - 1);
            final int deltaY = pageOffsets[nextPage] - this.view.getScrollY();
            overScroller.startScroll(this.view.getScrollX(), this.view.getScrollY(), 0, deltaY, 200);
        } else {
            scroller.forceFinished(true);
            final int contentRight = (int) (getSpreadWidth(currentPage) * zoom);
            int horizontalPageOffset = contentRight - (isSinglePage(currentPage) ? 0 : spreadGap);
            final int contentBottom = (int) (getSpreadHeight(currentPage) * zoom);
            // An axis whose zoomed content is smaller than the view gets no velocity. Velocities
            // are negated because scrollOffsetX/Y are content positions rather than scroll
            // amounts, and the fling may overshoot the pan bounds by 200 pixels.
            velocityY = contentBottom < viewHeight? 0 : velocityY;
            velocityX = horizontalPageOffset < viewWidth ? 0 : velocityX;
            scroller.fling(scrollOffsetX, scrollOffsetY, -velocityX, -velocityY, getMinScrollX() - 200, getMaxScrollX() + 200, getMinScrollY() - 200, getMaxScrollY() + 200);
        }
        ViewCompat.postInvalidateOnAnimation(view);
        return true;
    }

    @Override
    public final boolean handleScroll(int dx, int dy) {
        // Same edge test as handleFling but with the scroll delta; crossing here uses a
        // zero-duration overScroller step, so the view scroll follows the finger by dx, dy on the
        // next frame and computeScroll clamps it to the content.
        boolean atEdge = (atTopEdge && dy < 0) || (atBottomEdge && dy > 0);
        if ((atEdge || !scrollSettled) && isAtRestPosition()) {
            overScroller.startScroll(view.getScrollX(), view.getScrollY(), dx, dy, 0);
        } else {
            int horizontalPageOffset = (int) (getSpreadWidth(currentPage) * zoom) - (isSinglePage(currentPage) ? 0 : spreadGap);
            final int contentBottom = (int) (getSpreadHeight(currentPage) * zoom);
            dy = contentBottom < viewHeight? 0 : dy;
            dx = horizontalPageOffset < viewWidth ? 0 : dx;
            // Zero duration applies the pan on the next computeScroll, which clamps it to the min
            // and max scroll bounds unless freeScrolling is set.
            scroller.startScroll(scrollOffsetX, scrollOffsetY, -dx, -dy, 0);
        }
        ViewCompat.postInvalidateOnAnimation(view);
        return true;
    }
}
