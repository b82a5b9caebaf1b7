/*
 * Item decoration that spaces RecyclerView items by mHorizontalSpacing and mVerticalSpacing.
 * mIncludeEdge decides whether the outer border also gets spacing or only the gaps between items.
 * getItemOffsets routes grid, staggered-grid and linear layouts to their own rules. Both grid
 * variants share each horizontal gap between the two neighbouring items, so every gap adds up to
 * about the full spacing.
 */
package com.prirero.android.adapters.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int mHorizontalSpacing = 0;
    private int mVerticalSpacing = 0;
    private boolean mIncludeEdge = false;

    public SpacingDecoration(int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
        this.mHorizontalSpacing = horizontalSpacing;
        this.mVerticalSpacing = verticalSpacing;
        this.mIncludeEdge = includeEdge;
    }

    private void getGridItemOffsets(GridLayoutManager layoutManager, View v, Rect outRect, int position, int column, int spanCount) {
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) v.getLayoutParams();

        int spanIndex = layoutParams.getSpanIndex();
        int spanSize = layoutParams.getSpanSize();

        int occupiedSpanSize = 0;
        // Sums the span sizes of every item up to and including this one, and the item counts as
        // top row when the total fits in spanCount. With spanCount 3 and sizes 2, 1, 1, positions
        // 0 and 1 are in the top row (totals 2 and 3) but position 2 is not (total 4). The loop
        // runs once per earlier position on every call.
        for (int i = 0; i <= position; i++) {
            occupiedSpanSize += layoutManager.getSpanSizeLookup().getSpanSize(i);
        }

        if (mIncludeEdge) {
            // Uses the item's real span index and span size, so wide items fit the scheme. With
            // spacing 12 and spanCount 4, an item at span index 1 with size 2 gets 9 left and 9
            // right. Single-span neighbours at span indices 0 and 3 get 3 on the facing sides, so
            // both gaps are 12.
            outRect.left = mHorizontalSpacing * (spanCount - spanIndex) / spanCount; // mHorizontalSpacing - column * ((1f / spanCount) * mHorizontalSpacing)
            outRect.right = mHorizontalSpacing * (spanIndex + spanSize) / spanCount; // (column + spanSize) * ((1f / spanCount) * mHorizontalSpacing)

            if (occupiedSpanSize <= spanCount) { // top edge
                outRect.top = mVerticalSpacing;
            }
            outRect.bottom = mVerticalSpacing; // item bottom
        } else {
            // Without edges the outer sides get 0 and each inner gap is split: spacing 12 and
            // spanCount 3 give columns 0, 1 and 2 left/right of 0/8, 4/4 and 8/0. Here the column
            // is position modulo spanCount, and every row after the first gets a top gap.
            outRect.left = mHorizontalSpacing * column / spanCount; // column * ((1f / spanCount) * mHorizontalSpacing)
            outRect.right = mHorizontalSpacing * (spanCount - 1 - column) / spanCount; // (spanCount - 1 - column) * ((1f / spanCount) * mHorizontalSpacing)
            if (position >= spanCount) {
                outRect.top = mVerticalSpacing;
            }
        }
    }

    private void getStaggeredGridItemOffsets(View v, Rect outRect, int position, int column, int spanCount) {
        // Staggered grid items span either one column or, when full span, every column.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) v.getLayoutParams();

        int spanIndex = layoutParams.getSpanIndex();
        int spanSize = layoutParams.isFullSpan() ? spanCount : 1;

        if (mIncludeEdge) {
            outRect.left = mHorizontalSpacing * (spanCount - spanIndex) / spanCount; // mHorizontalSpacing - column * ((1f / spanCount) * mHorizontalSpacing)
            outRect.right = mHorizontalSpacing * (spanIndex + spanSize) / spanCount; // (column + spanSize) * ((1f / spanCount) * mHorizontalSpacing)

            //item with columnspan != 1  is not at the top if (position + spanSize - 1 >= spanCount)
            if ((position + spanSize - 1) < spanCount) { // top edge
                outRect.top = mVerticalSpacing;
            }
            outRect.bottom = mVerticalSpacing; // item bottom
        } else {
            outRect.left = mHorizontalSpacing * column / spanCount; // column * ((1f / spanCount) * mHorizontalSpacing)
            outRect.right = mHorizontalSpacing * (spanCount - 1 - column) / spanCount; // (spanCount - 1 - column) * ((1f / spanCount) * mHorizontalSpacing)
            if (position >= spanCount) {
                outRect.top = mVerticalSpacing;
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);

        int column;

        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            column = position % spanCount; // item column

            getGridItemOffsets(layoutManager, view, outRect, position, column, spanCount);
        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) parent.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex(); // item column

            getStaggeredGridItemOffsets(view, outRect, position, column, spanCount);
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                // Horizontal lists always get vertical spacing above and below. With edges, every
                // item gets right spacing and the first also gets left spacing; without edges,
                // every item but the first gets only left spacing, so spacing appears only between
                // items.
                outRect.top = outRect.bottom = mVerticalSpacing;
                if (mIncludeEdge) {
                    if (position == 0) { // left edge
                        outRect.left = mHorizontalSpacing;
                    }
                    outRect.right = mHorizontalSpacing;
                } else {
                    if (position > 0) {
                        outRect.left = mHorizontalSpacing;
                    }
                }
            } else {
                // Vertical lists mirror this: constant left and right spacing, with top and bottom
                // spacing placed by the same edge rule.
                outRect.left = outRect.right = mHorizontalSpacing;
                if (mIncludeEdge) {
                    if (position == 0) { // top edge
                        outRect.top = mVerticalSpacing;
                    }
                    outRect.bottom = mVerticalSpacing;
                } else {
                    if (position > 0) {
                        outRect.top = mVerticalSpacing;
                    }
                }
            }
        }
    }
}
