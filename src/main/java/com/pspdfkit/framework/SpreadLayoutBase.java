package com.pspdfkit.framework;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for layouts that show pages side by side in spreads of two.
 */
public abstract class SpreadLayoutBase extends AbstractPageLayout {

    protected final boolean dualPageMode;
    protected final boolean firstPageAlone;
    protected final int spreadGap;
    protected List<Size> pageSizes;

    public SpreadLayoutBase(
            @NonNull DocumentView view,
            int viewWidth,
            int viewHeight,
            float minZoom,
            float maxZoom,
            int pageSpacing,
            boolean dualPageMode,
            boolean firstPageAlone,
            boolean spreadGapEnabled) {
        super(view, viewWidth, viewHeight, 1.f, minZoom, maxZoom, pageSpacing);
        this.dualPageMode = dualPageMode;
        this.firstPageAlone = firstPageAlone;
        // The gap between the two pages of a spread is 8 dp when spreadGapEnabled is set,
        // otherwise 0. Every spread width and centring calculation adds it only for two-page
        // spreads.
        this.spreadGap = spreadGapEnabled ? UiUtils.dpToPx(view.getContext(), 8) : 0;

        final int pageCount = document.getPageCount();
        pageSizes = new ArrayList<>(pageCount);
        for (int i = 0; i < pageCount; i++) {
            final Size s = document.getPageSize(i);
            final float width = s.width;
            final float height = s.height;
            // A page shown alone may use the full view width. A spread page gets half of the width
            // left after the gap. For example, viewWidth 1000 with a 16 px gap gives 492.
            final int halfViewWidth = getPageType(i) == PageType.SINGLE ? this.viewWidth : (this.viewWidth - spreadGap) / 2;
            // In dual page mode the page must fit both width and height. Otherwise only width
            // counts. For example, a 600x800 page with 492 available and viewHeight 500 gives
            // min(0.82, 0.625), so it becomes 375x500.
            final float scale = this.dualPageMode
                    ? Math.min(halfViewWidth / width, this.viewHeight / height) : halfViewWidth / width;
            final int scaledWidth = Math.round(width * scale);
            final int scaledHeight = Math.round(height * scale);
            pageSizes.add(new Size(scaledWidth, scaledHeight));
        }

        if (this.dualPageMode) {
            // Resize dual page pairs if necessary so they fit into view.
            for (int i = 0, pageSizesSize = pageSizes.size(); i < pageSizesSize; i++) {
                // Only RIGHT pages are handled, and their partner is always i - 1. getPageType
                // never returns RIGHT for index 0, so i - 1 is never negative.
                if (getPageType(i) != PageType.RIGHT) {
                    continue;
                }
                final Size left = pageSizes.get(i - 1);
                final Size right = pageSizes.get(i);
                // Pairs that already share a height, or already fill the width, are left
                // unchanged.
                final boolean flattenHeight = left.height == right.height || (left.width + right.width + spreadGap >= this.viewWidth);
                if (!flattenHeight) {
                    // This pair doesn't fit as it is, so one of its pages gets resized.
                    final int biggerHeightIndex = left.height > right.height ? i : i - 1;
                    final int smallerHeightIndex = biggerHeightIndex == i ? i - 1 : i;
                    // For example, with a viewWidth of 1000, a gap of 16 and a partner 300 wide,
                    // the result is 492 - 300 = 192 px of extra width.
                    final int toMaxWidth = (int) ((this.viewWidth - spreadGap) / 2 - pageSizes.get(smallerHeightIndex).width);
                    final Size biggerHeight = pageSizes.get(biggerHeightIndex);
                    final float aspectRatio = biggerHeight.height / biggerHeight.width;
                    final float newWidth = biggerHeight.width + toMaxWidth;
                    pageSizes.set(biggerHeightIndex, new Size(newWidth, newWidth * aspectRatio));
                }
            }
        }
    }

    @IntRange(from = -1)
    @Override
    public final int getPairedPage(@IntRange(from = -1) int page) {
        // If we have a page on the left we return the one on the right and vice-versa.
        if (page == -1) {
            return -1;
        } else if (getPageType(page) == PageType.LEFT) {
            return page + 1;
        } else if (getPageType(page) == PageType.RIGHT) {
            return page - 1;
        } else {
            return -1;
        }
    }

    @NonNull
    protected final int getPageType(int pageIndex) {
        // Parity decides the side. With firstPageAlone even indices are LEFT, otherwise odd ones
        // are. Page 0 without firstPageAlone, and a LEFT page in last position, have no partner
        // and become SINGLE.
        final int pageType =
                (pageIndex % 2 == (firstPageAlone ? 0 : 1)) ? PageType.LEFT : PageType.RIGHT;
        final boolean isFirst = pageIndex == 0 && !firstPageAlone;
        final boolean isLast = pageIndex == view.getPageCount() - 1 && pageType == PageType.LEFT;
        return isFirst || isLast ? PageType.SINGLE : pageType;
    }

    protected final int getLeftPage(int pageIndex) {
        return getPageType(pageIndex) == PageType.RIGHT ? pageIndex - 1 : pageIndex;
    }

    /**
     * This is the sum of both page widths and does not include spreadGap. Callers add the gap
     * themselves.
     */
    protected final int getSpreadWidth(int pageIndex) {
        final int leftPage = getLeftPage(pageIndex);
        final int rightPage = getPairedPage(leftPage);
        return (int) (rightPage != -1
                ? pageSizes.get(leftPage).width + pageSizes.get(rightPage).width
                : pageSizes.get(leftPage).width);
    }

    /**
     * A spread is as tall as its taller page.
     */
    protected final int getSpreadHeight(int pageIndex) {
        final int leftPage = getLeftPage(pageIndex);
        final int rightPage = getPairedPage(leftPage);
        return (int) (rightPage != -1
                ? Math.max(pageSizes.get(leftPage).height, pageSizes.get(rightPage).height)
                : pageSizes.get(leftPage).height);
    }

    /**
     * Picks the taller page, and the left page on a tie.
     */
    protected final int getDominantPage(int pageIndex) {
        final int leftPage = getLeftPage(pageIndex);
        final int rightPage = getPairedPage(leftPage);
        if (rightPage == -1) {
            return leftPage;
        } else {
            return getScaledPageHeight(leftPage) >= getScaledPageHeight(rightPage)
                    ? leftPage : rightPage;
        }
    }

    protected final boolean isSinglePage(int pageIndex) {
        return getPairedPage(pageIndex) == -1;
    }

    /**
     * Position of a page within its spread.
     */
    public static final class PageType {

        public static final int LEFT = 1;
        public static final int RIGHT = 2;
        public static final int SINGLE = 3;

        /**
         * Returns a copy, so callers cannot change the shared array.
         */
        public static int[] values() {
            return VALUES.clone();
        }

        private static final int[] VALUES = new int[]{ LEFT, RIGHT, SINGLE };

        protected PageType() {}
    }
}
