/*
 * Holds the current spread, its zoom and its pan, and turns touch, zoom and navigation requests
 * into animations of two scrollers. The overScroller moves the view's own scroll between page
 * slots given by the subclass's getPageScrollX/Y. The scroller moves scrollOffsetX/Y, the position
 * of the current spread inside the viewport. computeScroll is the per-frame step: it advances both
 * scrollers, switches currentPage once the view rests on another spread's slot, and relays out the
 * current and paired pages. Only currentPage and its paired page are drawn at zoom; other pages
 * use initialZoom and are centred. A pinch runs beginZoom, then updateZoom steps, then endZoom,
 * which leaves the page snap to computeScroll.
 */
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

abstract class PageScrollController extends SpreadLayoutBase {
    /**
     * Page whose spread is active; it and getPairedPage(currentPage) are the only pages drawn at
     * zoom and placed by scrollOffsetX/Y.
     */
    protected int currentPage = 0;
    /**
     * Left edge of the current spread in viewport pixels, kept between getMinScrollX and
     * getMaxScrollX except while freeScrolling; it goes negative once the zoomed spread is panned
     * left past the view.
     */
    int scrollOffsetX;
    int scrollOffsetY;
    /**
     * scroller animates scrollOffsetX/Y, and overScroller animates the view's scroll between
     * slots; both use a linear interpolator.
     */
    Scroller scroller;
    OverScroller overScroller;
    /**
     * Shared scale of the current and paired page; updateZoom keeps it within minZoom and maxZoom.
     */
    float zoom = initialZoom;

    /**
     * Indicates whether the view is scrolled exactly to the current page.
     */
    boolean scrollSettled = true;
    /**
     * Set in beginZoom and setLayoutEnabled and cleared in endZoom; while it is true,
     * computeScroll leaves scroller positions unclamped and snapIntoPlace does nothing.
     */
    private boolean freeScrolling = false;
    /**
     * Set by beginZoom and cleared by handleDown; the subclass ignores flings while it is set.
     */
    boolean touchActive;
    /**
     * Whether the current page should be re-evaluated on the next scroll update.
     */
    private boolean pendingPageSnap = false;

    /**
     * Runs zoom and rect animations on the view for this controller.
     */
    private PageAnimator scrollAnimationHelper;

    /**
     * downPoint holds the pinch focus converted to PDF coordinates at beginZoom; scalePoint and
     * pageMatrix are reused by every updateZoom step.
     */
    private final PointF downPoint = new PointF();
    private final PointF scalePoint = new PointF();
    private final Matrix pageMatrix = new Matrix();

    /**
     * View scroll offset when scrolling started.
     */
    int savedScrollX;
    /**
     * Read by subclasses to find the page under the gesture start.
     */
    int savedScrollY;

    /**
     * The starting offsets centre the first spread horizontally, clamped at 0, and place it
     * vertically from the spread height.
     */
    PageScrollController(
            @NonNull DocumentView view, int viewWidth, int viewHeight, float minZoom, float maxZoom,
            int pageSpacing, final boolean dualPageMode, final boolean firstPageAlone, boolean spreadGapEnabled) {
        super(view, viewWidth, viewHeight, minZoom, maxZoom, pageSpacing, dualPageMode, firstPageAlone, spreadGapEnabled);
        final Context context = view.getContext();
        overScroller = new OverScroller(context, new LinearInterpolator());
        scroller = new Scroller(context, new LinearInterpolator());

        scrollAnimationHelper = new PageAnimator(view, this);
        // Only the active spread's placement is set here, and currentPage is 0 at this point.
        switch (getPageType(currentPage)) {
            case PageType.LEFT:
                // A LEFT page starts a pair, so the centring subtracts the whole spread width plus
                // spreadGap.
                this.scrollOffsetX = (int) Math.max((viewWidth - (getSpreadWidth(currentPage) * zoom) - this.spreadGap) / 2.0f, 0);
                break;
            default:
                // A single page is centred on its own: viewWidth 1080 and width 900 give 90, while
                // a width of 1200 gives 0 rather than -60.
                this.scrollOffsetX = Math.max((viewWidth - getScaledPageWidth(currentPage)) / 2, 0);
                break;
        }
        int spreadHeight = (int) (getSpreadHeight(currentPage) * zoom);
        // viewHeight 1000 and a zoomed spread height of 800 give 100.
        this.scrollOffsetY = Math.max(0, (viewHeight - spreadHeight) / 2);
    }

    /**
     * These are the two pages drawn at zoom and positioned by scrollOffsetX/Y.
     */
    private boolean isCurrentOrPairedPage(@IntRange(from = 0) int pageIndex) {
        return pageIndex == currentPage || pageIndex == getPairedPage(currentPage);
    }

    /**
     * Chooses which page of the current spread becomes currentPage after a pan, so that role goes
     * to the page holding the view's middle.
     */
    private int findSnapPage() {
        final int leftPage = getLeftPage(currentPage);
        final int rightPage = getPairedPage(leftPage);
        // Without a partner, or with zoom within 0.01 of initialZoom, the left page is kept.
        if (rightPage == -1 || zoom <= initialZoom + 0.01f) {
            return leftPage;
        }

        // Snap to the right page once the left page ends before the middle of the view.
        boolean leftPageScrolledPast;
        // With viewWidth 1000, a 1200-wide left page panned to scrollOffsetX -800 ends at 1200 <=
        // 800 + 500, so the right page is chosen; with scrollOffsetX 100, a 300-wide left page
        // ends at 400 <= 500, so the right page is chosen too.
        if (scrollOffsetX > 0) {
            leftPageScrolledPast = getScaledPageWidth(leftPage) + scrollOffsetX <= viewWidth / 2;
        } else {
            leftPageScrolledPast = getScaledPageWidth(leftPage) <= -scrollOffsetX + viewWidth / 2;
        }

        return leftPageScrolledPast ? rightPage : leftPage;
    }

    @Override
    public float getPageScale(@IntRange(from = 0) int pageIndex) {
        return isCurrentOrPairedPage(pageIndex) ? zoom : initialZoom;
    }


    /**
     * Reports freeScrolling: true during a pinch, or after setLayoutEnabled while the animator was
     * unfinished.
     */
    @Override
    public boolean isScrollAnimating() {
        return freeScrolling;
    }

    /**
     * Truncates the result: a 612-wide page is 918 at zoom 1.5 and 1040 at zoom 1.7.
     */
    public int getScaledPageWidth(@IntRange(from = 0) int pageIndex) {
        float scale = isCurrentOrPairedPage(pageIndex) ? zoom : initialZoom;
        return (int) (pageSizes.get(pageIndex).width * scale);
    }

    /**
     * Switches the active page. Moving to a page outside the current spread resets zoom and
     * offsets and shrinks the old spread's pages; moving within it only changes currentPage.
     */
    final void setCurrentPageInternal(@IntRange(from = 0) int page) {
        boolean reset = !isCurrentOrPairedPage(page);
        if (reset) {
            zoom = initialZoom;
            // Reset the scroll offsets to the new spread's unzoomed position.
            final int left = getLeftPage(page);
            final int top = getDominantPage(page);
            // getPageLeft/getPageTop return the position plus getPageScrollX/getPageScrollY.
            // Subtracting those gives the bare left and top offsets.
            scrollOffsetX = getPageLeft(left) - getPageScrollX(left);
            scrollOffsetY = getPageTop(top) - getPageScrollY(top);
        }
        int oldPage = currentPage;
        currentPage = page;
        // The old pages are no longer current, so remeasuring and relaying them now applies
        // initialZoom and their centred positions.
        if (reset) {
            PageLayout p = view.getPageLayout(oldPage);
            if (p != null) {
                layoutPageSize(p, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
                layoutPage(p);
            }
            // getPairedPage may return -1 here, and getPageLayout is expected to return null
            // for it.
            PageLayout q = view.getPageLayout(getPairedPage(oldPage));
            if (q != null) {
                layoutPageSize(q, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
                layoutPage(q);
            }
        }
    }

    /**
     * True only when zoom is at most 0.01 below initialZoom and the offsets already equal the
     * centring targets; passing false for forceChange keeps the check free of side effects.
     */
    final boolean isAtRestPosition() {
        return centerPageIfFits(false, true);
    }

    /**
     * Pan range for x: viewWidth 1000 and a 1200-pixel zoomed single page give [-200, 0]; a
     * 600-pixel page gives [0, 400].
     */
    final int getMinScrollX() {
        return (int) Math.min(viewWidth - getSpreadWidth(currentPage) * zoom - (isSinglePage(currentPage) ? 0 : spreadGap), 0);
    }

    final int getMaxScrollX() {
        return (int) Math.max(viewWidth - getSpreadWidth(currentPage) * zoom - (isSinglePage(currentPage) ? 0 : spreadGap), 0);
    }

    /**
     * The same for y, using the zoomed spread height with no gap.
     */
    final int getMinScrollY() {
        return (int) Math.min(viewHeight - getSpreadHeight(currentPage) * zoom, 0);
    }

    final int getMaxScrollY() {
        return (int) Math.max(viewHeight - getSpreadHeight(currentPage) * zoom, 0);
    }

    @Override
    public int getScaledPageHeight(@IntRange(from = 0) int pageIndex) {
        float scale = isCurrentOrPairedPage(pageIndex) ? zoom : initialZoom;
        return (int) (pageSizes.get(pageIndex).height * scale);
    }

    /**
     * computeScroll runs first so the view and offsets are up to date. The method stops early when
     * computeScroll is still scrolling and the spread already sits at its centred position, or
     * when freeScrolling is set.
     */
    @Override
    public void snapIntoPlace(final boolean animated) {
        boolean scrolling = computeScroll();
        boolean zoomValid = !centerPageIfFits(false, true);
        if ((scrolling && !zoomValid) || freeScrolling) {
            return;
        }

        if (layoutPending) {
            // There's already a layout waiting to be applied. Do nothing.
            return;
        }

        scrollSettled = scrollPageIntoView(findPageAt(view.getScrollX(), view.getScrollY()), true, animated);
        // freeScrolling is false by this point, so centring is forced: each axis that fits is
        // centred, and a zoom below initialZoom triggers handleDoubleTap.
        centerPageIfFits(!freeScrolling, animated);
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Result is the page's left edge plus getPageScrollX(pageIndex), the offset of its slot within
     * the content.
     */
    @Override
    public int getPageLeft(@IntRange(from = 0) int pageIndex) {
        int left;
        boolean isPage = isCurrentOrPairedPage(pageIndex);
        switch (getPageType(pageIndex)) {
            // The active spread's left page sits at scrollOffsetX; other spreads are centred at
            // initialZoom including spreadGap, and pinned at 0 when wider than the view.
            case PageType.LEFT:
                if (isPage) {
                    left = scrollOffsetX;
                } else {
                    left = (int) Math.max((this.viewWidth - getSpreadWidth(pageIndex) * initialZoom - spreadGap) / 2.0f, 0);
                }
                break;
            // A RIGHT page is placed after its left neighbour by recursion: neighbour's edge, plus
            // its scaled width, plus spreadGap.
            case PageType.RIGHT:
                int pageLeft = getPageLeft(pageIndex - 1);
                int pageScrollX = getPageScrollX(pageIndex - 1);
                // pageEnd strips the neighbour's slot offset, leaving its bare left edge: an edge
                // of 40, a width of 500 and a spreadGap of 20 put the right page at 560 plus its
                // own slot offset.
                int pageEnd = pageLeft - pageScrollX;
                int previousWidth = getScaledPageWidth(pageIndex - 1);
                return pageEnd + previousWidth + spreadGap + getPageScrollX(pageIndex);
            default:
                // A single page is either the active one at scrollOffsetX or centred at its scaled
                // width, with 0 as the floor.
                left = isPage ? scrollOffsetX : Math.max((this.viewWidth - getScaledPageWidth(pageIndex)) / 2, 0);
                break;
        }
        return left + getPageScrollX(pageIndex);
    }

    /**
     * Centres the page vertically inside its spread, so a spread of 1000 and a page of 800 give
     * 100. Then it adds scrollOffsetY for the active spread, or the spread's centring in the
     * viewport for others, and finally the slot offset.
     */
    @Override
    public int getPageTop(@IntRange(from = 0) int pageIndex) {
        boolean isPage = isCurrentOrPairedPage(pageIndex);
        int height = (int)(getSpreadHeight(pageIndex) * (isPage ? zoom : initialZoom));
        int singlePageHeight = height - getScaledPageHeight(pageIndex);
        int offset = (singlePageHeight) / 2;
        offset += isPage ? scrollOffsetY : Math.max(0, (this.viewHeight - height) / 2);
        return offset + getPageScrollY(pageIndex);
    }

    /**
     * Starts a gesture: clears touchActive, marks layoutPending so computeScroll re-picks the snap
     * page, and stops any slot scroll.
     */
    @Override
    public boolean handleDown() {
        touchActive = false;
        layoutPending = true;
        overScroller.forceFinished(true);
        // Remember current scroll offsets.
        savedScrollX = view.getScrollX();
        savedScrollY = view.getScrollY();
        return true;
    }

    /**
     * Unscaled size; the scaled size comes from getScaledPageWidth/Height.
     */
    @Override
    public Size getPageSize(@IntRange(from = 0) int pageIndex) {
        return pageSizes.get(pageIndex);
    }

    @Override
    public void refresh() {
        snapIntoPlace(true);
    }

    /**
     * From page 3, page 7 is reached with a smooth scroll and page 8 in one jump.
     */
    @Override
    public void setCurrentPage(@IntRange(from = 0) int page) {
        // Only animate the scroll for nearby pages.
        scrollToPage(page, Math.abs(page - currentPage) <= 4);
    }

    /**
     * Per-frame step in three stages: re-pick the page within the spread, advance the slot scroll,
     * then advance the pan. Returns true while something moved this frame.
     */
    @Override
    public boolean computeScroll() {
        if ((!freeScrolling || pendingPageSnap) && layoutPending) {
            pendingPageSnap = false;
            // Assigned directly rather than through setCurrentPageInternal, since findSnapPage
            // only returns a page of the current spread and the zoom must stay.
            currentPage = findSnapPage();
        }
        if (overScroller.computeScrollOffset()) {
            final int maxHeight = getMaxScrollPositionY();
            final int maxWidth = getMaxScrollPositionX();
            // Keep the scroll position within the content bounds.
            final int scrollX = MathUtils.clamp(overScroller.getCurrX(), 0, maxWidth);
            final int scrollY = MathUtils.clamp(overScroller.getCurrY(), 0, maxHeight);
            view.scrollTo(scrollX, scrollY);
            // The visible page follows the view scroll on every frame, while currentPage is left
            // alone here.
            view.updateVisiblePage(findPageAt(scrollX, scrollY));

            return true;

        } else {
            int pageAtAnchor = findPageAt(view.getScrollX(), view.getScrollY());
            int rightPage = getPairedPage(pageAtAnchor); //in duo mode, we need the paired page
            boolean renderLeftPage = currentPage == pageAtAnchor;
            boolean renderRightPage = currentPage == rightPage && rightPage != -1;

            // With forceChange false, this only tests whether the view sits exactly on the page's
            // slot.
            scrollSettled = scrollPageIntoView(pageAtAnchor, false, true);
            // When the view has settled on a slot of another spread, this switches to it, which
            // resets zoom, and ends the frame.
            if (scrollSettled && !renderLeftPage && !renderRightPage) {
                setCurrentPageInternal(pageAtAnchor);
                view.refreshPageViews();
                ViewCompat.postInvalidateOnAnimation(view);
                return false;
            }
        }

        view.refreshPageViews();
        // Pans only apply once the view has settled on a slot.
        if (scroller.computeScrollOffset() && scrollSettled) {
            if (freeScrolling) {
                // During a pinch the offsets follow the scroller unclamped, so the focus point can
                // move beyond the pan range.
                scrollOffsetX = scroller.getCurrX();
                scrollOffsetY = scroller.getCurrY();
            } else {
                // Ensure page is on screen.
                scrollOffsetX = MathUtils.clamp(scroller.getCurrX(), getMinScrollX(), getMaxScrollX());
                scrollOffsetY = MathUtils.clamp(scroller.getCurrY(), getMinScrollY(), getMaxScrollY());
            }

            PageLayout page = view.getPageLayout(currentPage);
            if (page != null) {
                layoutPage(page);
            }
            PageLayout page2 = view.getPageLayout(getPairedPage(currentPage));
            if (page2 != null) {
                layoutPage(page2);
            }

            return true;
        } else if (!freeScrolling && pendingPageSnap) {
            // After a pan ends, a pending snap picks the page of the spread that now holds the
            // view's middle.
            pendingPageSnap = false;
            currentPage = findSnapPage();
        }

        return false;
    }

    /**
     * Measures active pages at zoom and other pages at initialZoom; the caller picks the measure
     * modes.
     */
    @Override
    public void layoutPageSize(@NonNull PageLayout p, int widthMode, int heightMode) {
        int pageIndex = p.getState().pageIndex;
        int width = getScaledPageWidth(pageIndex);
        int height = getScaledPageHeight(pageIndex);

        p.measure(
                View.MeasureSpec.makeMeasureSpec(width, widthMode),
                View.MeasureSpec.makeMeasureSpec(height, heightMode)
        );
    }

    /**
     * Applies a pinch step, with the zoom clamped to [minZoom, maxZoom]. The offsets are then
     * shifted so the PDF point under the gesture start stays under the focus. Rendering is
     * switched off until endZoom.
     */
    @Override
    public boolean updateZoom(float newScale, float focusX, float focusY) {
        float newZoom = zoom * newScale;
        newZoom = MathUtils.clamp(newZoom, minZoom, maxZoom);
        // At a zoom limit the step changes nothing, for example a 1.1 step at maxZoom, and it is
        // still reported as handled.
        if (newZoom == zoom) {
            return true;
        }
        this.zoom = newZoom;

        scalePoint.set(focusX, focusY);
        // The matrix is computed after zoom changes, so the focus now maps to a different PDF
        // point than downPoint. That PDF distance, turned back into view pixels, is the pan that
        // puts downPoint back under the focus.
        view.computePageMatrix(currentPage, pageMatrix, true);
        CoordinateUtils.viewToPdfPoint(scalePoint, pageMatrix);
        final int dx = (int) CoordinateUtils.pdfToViewLength(scalePoint.x - downPoint.x, pageMatrix);
        final int dy = (int) -CoordinateUtils.pdfToViewLength(scalePoint.y - downPoint.y, pageMatrix);

        // Re-measure the pages at the new zoom.
        PageLayout page = view.getPageLayout(currentPage);
        if (page != null) {
            layoutPageSize(page, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutPage(page);
            page.setRenderingEnabled(false);
            ViewCompat.postInvalidateOnAnimation(view);
        }

        //in duo mode, we need to resize the paired page as well.
        PageLayout pairedPage = view.getPageLayout(getPairedPage(currentPage));
        if (pairedPage != null) {
            layoutPageSize(pairedPage, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
            layoutPage(pairedPage);
            pairedPage.setRenderingEnabled(false);
            ViewCompat.postInvalidateOnAnimation(view);
        }
        // With zero duration, the next computeScroll reads the final position once, which applies
        // the shift to scrollOffsetX/Y.
        scroller.startScroll(scrollOffsetX, scrollOffsetY, dx, dy, 0);
        return true;
    }

    /**
     * Refused until the view sits on a slot. At initialZoom, a tap on a tappable rect of the
     * current page, or else of its pair, zooms to that rect; otherwise the zoom toggles between
     * initialZoom and 2.5 times it.
     */
    @Override
    public boolean handleDoubleTap(int tapX, int tapY) {
        if (!scrollSettled) {
            return false;
        }
        layoutPending = false;
        int rightPage = getPairedPage(currentPage);
        if (this.zoom == initialZoom) {
            if (handleTapOnPage(currentPage, tapX, tapY)) {
                return true;
            }
            //We check the paired page as well, but only if there was no hit on the main page
            if (rightPage != -1) {
                if (handleTapOnPage(rightPage, tapX, tapY)) {
                    return true;
                }
            }
        }

        if (this.zoom != initialZoom) {
            // The target layout is the unzoomed spread, centred in the view; calculateZoomFocus
            // chooses the focus coordinates from it and from the current zoomed span.
            float nextContentWidth = getSpreadWidth(currentPage) + (isSinglePage(currentPage) ? 0 : spreadGap);
            float nextContentHeight = getSpreadHeight(currentPage);

            int x = scrollOffsetX;
            int y = scrollOffsetY;

            float offsetX = (viewWidth - nextContentWidth) / 2.0f;
            float offsetY = (viewHeight - nextContentHeight) / 2.0f;
            final int pageLeft = (int) offsetX;
            final int pageRight = (int) (offsetX + nextContentWidth);
            final int pageTop = (int) offsetY;
            final int pageBottom = (int) (offsetY + nextContentHeight);
            x = PageAnimator.calculateZoomFocus(pageLeft, pageRight, x, (int) (x + nextContentWidth * zoom));
            y = PageAnimator.calculateZoomFocus(pageTop, pageBottom, y, (int) (y + nextContentHeight * zoom));

            // When the unzoomed spread is taller than the view, the tap's y is used as the focus
            // instead.
            y = nextContentHeight > viewHeight ? tapY : y;

            // Zoom to original screen zoom.
            scrollAnimationHelper.animateZoom(x, y,
                    zoom, initialZoom);
        } else {
            float nextZoom = 2.5f * zoom;

            // At zoom 2 the target is 5 and scaleDelta is 5 / 4 = 1.25, so scrollOffsetX 80
            // becomes 100, and with viewWidth 1080 the tap x is clamped into [100, 980]. When the
            // scaled offset reaches the other bound, the view centre is used.
            float scaleDelta = nextZoom / (nextZoom - 1.0f);
            int scaledScrollX = (int) (scrollOffsetX * scaleDelta);
            int maxScrollX = viewWidth - scaledScrollX;
            int deltaX = scaledScrollX >= maxScrollX ? viewWidth / 2 : MathUtils.clamp(tapX, scaledScrollX, maxScrollX);
            int scaledScrollY = (int) (scrollOffsetY * scaleDelta);
            int maxScrollY = viewHeight - scaledScrollY;
            int deltaY = scaledScrollY >= maxScrollY ? viewHeight / 2 : MathUtils.clamp(tapY, scaledScrollY, maxScrollY);

            scrollAnimationHelper.animateZoom(deltaX,
                    deltaY, zoom, nextZoom);
        }
        return true;
    }

    /**
     * Places the page at getPageLeft/getPageTop, which include slot offsets, at its scaled size.
     */
    @Override
    public void layoutPage(@NonNull PageLayout p) {
        int pageIndex = p.getState().pageIndex;
        int left = getPageLeft(pageIndex);
        int top = getPageTop(pageIndex);
        p.layout(
                left,
                top,
                left + getScaledPageWidth(pageIndex),  // Use actual content width for the layout.
                top + getScaledPageHeight(pageIndex)
        );
    }



    /**
     * setCurrentPageInternal runs first, so a new spread is reset to initialZoom before the check.
     * The slot scroll starts from the overScroller's last position, not the view's scroll, and its
     * target is clamped to the content; when the view is already on the slot, the spread is only
     * centred.
     */
    @Override
    public void scrollToPage(@IntRange(from = 0) int page, boolean smooth) {
        setCurrentPageInternal(page);
        int left = getLeftPage(page);
        if (!scrollPageIntoView(left, false, true)) {
            int startX = overScroller.getCurrX();
            int startY = overScroller.getCurrY();
            int deltaX = MathUtils.clamp(getPageScrollX(left), 0, getMaxScrollPositionX()) - startX;
            int deltaY = MathUtils.clamp(getPageScrollY(left), 0, getMaxScrollPositionY()) - startY;
            overScroller.startScroll(startX, startY, deltaX, deltaY, smooth ? 200 : 0);
            ViewCompat.postInvalidateOnAnimation(view);
        } else{
            centerPageIfFits(true, true);
        }
    }

    /**
     * Only enabling has an effect: it keeps freeScrolling true while the animator is unfinished
     * and queues a page snap for computeScroll.
     */
    @Override
    public void setLayoutEnabled(boolean layoutEnabled) {
        if (layoutEnabled) {
            freeScrolling = !scrollAnimationHelper.isFinished();
            layoutPending = false;
            pendingPageSnap = true;
            scheduleDeferredUpdate();
        }
    }

    @Override
    public final void scrollRectToVisible(@NonNull RectF rect, @IntRange(from = 0) int pageIndex, long durationMs) {
        zoomToRectInternal(rect, pageIndex, durationMs, true);
    }

    @Override
    public @NonNull
    RectF toViewRect(@NonNull RectF pageRect) {
        RectF viewRect = new RectF(pageRect);
        int pageIndex = getCurrentPage();
        int height = (int) (getSpreadHeight(pageIndex) * zoom);
        int width = (int) (getSpreadWidth(pageIndex) * zoom);

        float deltaY;
        if (height < pageRect.height()) {
            // If the full page can be displayed, scroll so that it is centered in the zoom area.
            int yDelta = (int) (pageRect.height() - height) / 2;
            deltaY = -(viewRect.top + yDelta);
        } else {
            // When the zoomed spread is shorter than the rect, the rect is moved so the spread
            // sits centred in it. Otherwise the rect moves up just enough to end at the spread's
            // bottom, but not above 0: rect 900 to 1500 against a 1200-high spread shifts up 300
            // to 600 to 1200, and rect 100 to 500 stays put.
            deltaY = -Math.min(viewRect.top, Math.max(pageRect.bottom - height, 0));
        }

        float deltaX;
        if (width < pageRect.width()) {
            // If the full page can be displayed, scroll so that it is centered in the zoom area.
            int xDelta = (int) (pageRect.width() - width) / 2;
            deltaX = -(viewRect.left + xDelta);
        } else {
            deltaX = -Math.min(viewRect.left, Math.max(pageRect.right - width, 0));
        }

        viewRect.top += deltaY;
        viewRect.bottom += deltaY;
        viewRect.left += deltaX;
        viewRect.right += deltaX;

        return viewRect;
    }

    /**
     * The pinch proceeds only when the view already sits on the current page's slot, and that
     * result also becomes freeScrolling. The focus is stored in PDF coordinates for updateZoom.
     */
    @Override
    public boolean beginZoom(float scale, float focusX, float focusY) {
        touchActive = true;
        freeScrolling = scrollPageIntoView(currentPage, false, true);
        downPoint.set(focusX, focusY);
        view.computePageMatrix(currentPage, pageMatrix, true);
        CoordinateUtils.viewToPdfPoint(downPoint, pageMatrix);
        return freeScrolling;
    }

    /**
     * Re-enables the rendering that updateZoom switched off, then leaves the page snap to
     * computeScroll.
     */
    @Override
    public void endZoom(float absoluteValue) {
        this.freeScrolling = false;
        PageLayout page = view.getPageLayout(currentPage);
        if (page != null) {
            page.setRenderingEnabled(true);
        }
        PageLayout pairedPage = view.getPageLayout(getPairedPage(currentPage));
        if(pairedPage != null){
            pairedPage.setRenderingEnabled(true);
        }

        // Schedule a layout update for later execution.
        pendingPageSnap = true;
        scheduleDeferredUpdate();
    }

    /**
     * Converts a page-relative rect to viewport coordinates by adding the page's bare position.
     * With fixBounds the rect is kept inside the spread's pan bounds before the animator targets
     * it at the current zoom.
     */
    private void zoomToRectInternal(@NonNull RectF pageRect, @IntRange(from = 0) int pageIndex, long durationMs, boolean fixBounds) {
        final RectF screenRect = new RectF(0, 0, viewWidth, viewHeight);

        // Move the rect by the page's offset within the content.
        int dx = getPageLeft(pageIndex) - getPageScrollX(pageIndex);
        int dy = getPageTop(pageIndex) - getPageScrollY(pageIndex);

        pageRect.left += dx;
        pageRect.right += dx;
        pageRect.top += dy;
        pageRect.bottom += dy;

        if (fixBounds) {
            clampRectToPageBounds(pageRect, pageIndex);
        }

        scrollAnimationHelper.animateToRect(screenRect, pageRect, this.zoom, durationMs);
    }

    @Override
    public void zoomAndScrollTo(int destPixelX, int destPixelY,
                                @IntRange(from = 0) int pageIndex,
                                float relativeZoom, long durationMs) {
        // A relativeZoom of 1.5 at zoom 2 asks for an absolute zoom of 3.
        float newScale = zoom * relativeZoom;
        scrollToPageAnimated(destPixelX, destPixelY, pageIndex, newScale, durationMs);
    }


    @Override
    public final void animateZoomAndScrollTo(final int destPixelX, final int destPixelY, @IntRange(from = 0) final int pageIndex,
                                             final float newAbsoluteZoom, final long durationMs, long delayMs) {
        // A page outside the current spread is jumped to first, and the zoom waits delayMs for
        // that layout; for a page already shown, it runs at once.
        if (!isCurrentOrPairedPage(pageIndex)) {
            this.scrollToPage(pageIndex, false);
        } else {
            delayMs = 0;
        }

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                PointF pdfPoint = new PointF(destPixelX, destPixelY);
                Matrix matrix = getPageMatrix(pageIndex, null);
                CoordinateUtils.pdfToViewPoint(pdfPoint, matrix);
                float scale = newAbsoluteZoom / zoom;

                // The target rect is the viewport shrunk by the zoom ratio around the point:
                // viewWidth 1000, going from zoom 1 to zoom 2, gives a 500-wide rect.
                int screenWidth = (int) (viewWidth / scale);
                int screenHeight = (int) (viewHeight / scale);

                float halfWidth = screenWidth / 2;
                float halfHeight = screenHeight / 2;
                RectF targetRect = new RectF(pdfPoint.x - halfWidth, pdfPoint.y - halfHeight,
                        pdfPoint.x + halfWidth, pdfPoint.y + halfHeight);
                PageScrollController.this.scrollRectToVisible(targetRect, pageIndex, durationMs);
            }
        }, delayMs);
    }

    @Override
    public void smoothScrollToRect(@NonNull RectF pageRect, @IntRange(from = 0) final int pageIndex, final long duration) {
        // pageAtDest is the current page's partner, so both pages of the shown spread skip the
        // jump and its 500 ms wait.
        final int pageAtDest = getPairedPage(currentPage);
        long delay;
        if (currentPage == pageIndex || pageIndex == pageAtDest) {
            delay = 0;
        } else {
            this.scrollToPage(pageIndex, false);
            delay = 500;
        }

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                RectF screenSpaceRect = new RectF();
                Matrix matrix = getPageMatrix(pageIndex, null);
                CoordinateUtils.pdfToViewRect(pageRect, screenSpaceRect, matrix);
                PageScrollController.this.scrollRectToVisible(screenSpaceRect, pageIndex, duration);
            }
        }, delay);
    }

    /**
     * The bounds run from the current pan offset, when it is negative, to the zoomed spread size
     * or the viewport, whichever is larger: a 1200-wide zoomed spread panned to -200 in a
     * 1000-wide view gives x from -200 to 1200.
     */
    private void clampRectToPageBounds(@NonNull RectF rect, @IntRange(from = 0) int pageIndex) {
        int scrollX = Math.min(scrollOffsetX, 0);
        int scrollY = Math.min(scrollOffsetY, 0);
        int pageWidth = (int) Math.max(this.getSpreadWidth(pageIndex) * zoom, viewWidth);
        int pageHeight = (int) Math.max(getSpreadHeight(pageIndex) * zoom, viewHeight);
        RectF pageBounds = new RectF(scrollX, scrollY, pageWidth, pageHeight);
        RectUtils.constrainRect(rect, pageBounds);
    }

    /**
     * Scrolls the page so that the given point moves to the center of the view.
     */
    @Override
    public void scrollToCenter(int x, int y, int durationMs) {
        int startX = scrollOffsetX;
        int startY = scrollOffsetY;
        // Point x 700 in a 1000-wide view shifts the offsets by -200.
        int deltaX = -x + viewWidth / 2;
        int deltaY = -y + viewHeight / 2;
        scroller.startScroll(startX, startY, deltaX, deltaY, durationMs);
        ViewCompat.postInvalidateOnAnimation(view);
    }

    @Override
    public final void scrollToScreenRect(@NonNull RectF rect) {
        // Uses the current page, with no animation and no bounds clamp.
        zoomToRectInternal(rect, currentPage, 0, false);
    }

    private void zoomToPageRect(@NonNull RectF rect, @IntRange(from = 0) int pageIndex) {
        boolean rightPage = getPageType(pageIndex) == PageType.RIGHT;
        // This is the bare page position; for a right page spreadGap is also subtracted, and the
        // focus below adds it back scaled.
        int deltaX = getPageLeft(pageIndex) - getPageScrollX(pageIndex) - (rightPage ? spreadGap : 0);
        int deltaY = getPageTop(pageIndex) - getPageScrollY(pageIndex);

        int left = PageAnimator.calculateZoomFocus((int) rect.left + deltaX, (int) rect.right + deltaX, 0, viewWidth);
        int top = PageAnimator.calculateZoomFocus((int) rect.top + deltaY, (int) rect.bottom + deltaY, 0, viewHeight);

        // The zoom makes the rect fill the view width: zoom 1, viewWidth 1000 and a 250-wide rect
        // give 4.
        float targetZoom = zoom * viewWidth / rect.width();

        // If the rect is on the right page, shift the focus by the spacing between the pages.
        scrollAnimationHelper.animateZoom(left + (rightPage ? spreadGap / targetZoom : 0.0f), top, zoom, targetZoom);
    }

    private boolean handleTapOnPage(int pageNum, int x, int y) {
        PageLayout page = view.getPageLayout(pageNum);
        if (page == null) {
            return false;
        }
        // Converts the tap from viewport to page coordinates: the view scroll is added, and the
        // page's left and top, which include its slot offset, are subtracted.
        x = x + view.getScrollX() - getPageLeft(pageNum);
        y = y + view.getScrollY() - getPageTop(pageNum);
        RectF hitRect = page.findTappedRect(x, y);
        if (hitRect != null) {
            zoomToPageRect(hitRect, pageNum);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Acts when forced, or when the rect in view coordinates is not wholly inside the page's view
     * rect on a shown page. The zoom aims to fit the rect into 90% of that page rect, never above
     * the page's current scale and never below initialZoom or minZoom. For example, a rect twice
     * the page rect's width at scale 2 gives 0.9 before the clamp.
     */
    @Override
    public void scrollRectIntoView(@NonNull RectF rectangle, @IntRange(from = 0) int pageIndex, long durationMs, boolean forceZoom) {
        RectF normalizedRect = new RectF(rectangle);

        Matrix pointToViewMatrix = getPageMatrix(pageIndex, null);
        CoordinateUtils.transformPdfToViewRect(normalizedRect, pointToViewMatrix);

        RectF potentialTextRect = getPageRectInView(pageIndex);

        boolean rectFullyVisible = (isCurrentOrPairedPage(pageIndex) && potentialTextRect.contains(normalizedRect));

        if (forceZoom || !rectFullyVisible) {
            float scaleX = potentialTextRect.width() / normalizedRect.width() * 0.9f;
            float scaleY = potentialTextRect.height() / normalizedRect.height() * 0.9f;
            float zoomToVisible = Math.min(getPageScale(pageIndex) * scaleX, getPageScale(pageIndex) * scaleY);

            float newZoom = Math.min(getPageScale(pageIndex), zoomToVisible);
            newZoom = MathUtils.clamp(newZoom, Math.max(getMinZoom(), initialZoom), getMaxZoom());

            // The centre comes from the original PDF-coordinate rect, since animateZoomAndScrollTo
            // converts a PDF point.
            int x = (int) rectangle.centerX();
            int y = (int) rectangle.centerY();

            animateZoomAndScrollTo(x, y, pageIndex, newZoom, durationMs, 100L);
        }
    }

    /**
     * Jumps to the state's page, then queues the zoom through enqueue.
     */
    @Override
    public void focusOn(@NonNull final PageFocusState state) {
        focus = state;
        this.scrollToPage(state.page, false);
        enqueue(new Runnable() {
            @Override
            public void run() {
                // Only a state zoomed away from initialZoom needs a rect; it is built like the one
                // in animateZoomAndScrollTo and passed through toViewRect.
                if (state.scale != PageScrollController.this.initialZoom) {
                    PointF pdfPoint = RectUtils.centerOf(state.rect);
                    Matrix matrix = getPageMatrix(state.page, null);
                    CoordinateUtils.pdfToViewPoint(pdfPoint, matrix);

                    float zoom = state.scale / PageScrollController.this.zoom;
                    int screenWidth = (int) (viewWidth / zoom);
                    int screenHeight = (int) (viewHeight / zoom);

                    float halfWidth = screenWidth / 2;
                    float halfHeight = screenHeight / 2;
                    RectF target = new RectF(pdfPoint.x - halfWidth, pdfPoint.y - halfHeight,
                            pdfPoint.x + halfWidth, pdfPoint.y + halfHeight);
                    scrollToScreenRect(toViewRect(target));
                }
                // A newer focusOn call replaces focus, so only the latest state clears it and
                // notifies the view.
                if (focus == state) {
                    focus = null;
                    view.onFocusRestored();
                }
            }
        });
    }

    /**
     * Returns true only when the view already sits on the page's slot; otherwise it returns false,
     * even when forceChange starts a 200 ms or instant scroll there.
     */
    private boolean scrollPageIntoView(@IntRange(from = 0) int pageIndex, boolean forceChange, boolean uiAllowed) {
        int dx = getPageScrollX(pageIndex) - view.getScrollX();
        int dy = getPageScrollY(pageIndex) - view.getScrollY();
        if (dx == 0 && dy == 0) {
            return true;
        }
        if (forceChange) {
            overScroller.startScroll(view.getScrollX(), view.getScrollY(), dx, dy, uiAllowed ? 200 : 0);
            ViewCompat.postInvalidateOnAnimation(view);
        }
        return false;
    }

    /**
     * Each axis that fits is targeted at its centre, and the others keep their current offset:
     * content 800 wide in a 1000-wide view targets x 100.
     */
    private boolean centerPageIfFits(boolean forceChange, boolean uiAllowed) {
        int currentX = this.scrollOffsetX;
        int currentY = this.scrollOffsetY;

        int singlePageOffset = (isSinglePage(currentPage) ? 0 : spreadGap);
        int contentWidth = (int) (getSpreadWidth(currentPage) * zoom) + singlePageOffset;
        int contentHeight = (int) (getSpreadHeight(currentPage) * zoom);

        // If the page fits, center it on screen.
        int targetX = contentWidth <= viewWidth ? (viewWidth - contentWidth) / 2 : currentX;
        int targetY = contentHeight <= viewHeight ? (viewHeight - contentHeight) / 2 : currentY;

        // A zoom more than 0.01 below initialZoom counts as not at rest; forcing then zooms back
        // through handleDoubleTap, whose zoomed branch animates to initialZoom.
        if (zoom + 0.01f < initialZoom) {
            if (forceChange)
                handleDoubleTap(viewWidth / 2, viewHeight / 2);
            return false;
        }

        if (currentX == targetX && currentY == targetY) {
            return true;
        }

        if (forceChange) {
            scroller.startScroll(currentX,
                    currentY,
                    targetX - currentX,
                    targetY - currentY,
                    uiAllowed ? 200 : 0);

            ViewCompat.postInvalidateOnAnimation(view);
        }
        return false;
    }
}
