/*
 * Item decoration that pads only the outer border of a RecyclerView's content, insetting the first
 * and last rows or columns by horizontalPadding and verticalPadding while inner items stay flush.
 * getItemOffsets picks the edge rules for grid, staggered-grid or linear layouts from the layout
 * manager in use.
 */
package com.prirero.android.adapters.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class PaddingDecoration extends RecyclerView.ItemDecoration {
    private int horizontalPadding;
    private int verticalPadding;

    //Constructor
    public PaddingDecoration(int horizontalPadding, int verticalPadding) {
        this.horizontalPadding = horizontalPadding;
        this.verticalPadding = verticalPadding;
    }

    private void getGridItemOffsets(Rect outRect, int itemPosition, int column, int spanCount, int itemCount) {
        // The top row is the positions below spanCount, and the bottom row is taken as the last
        // spanCount positions: with 9 items and 3 spans that is positions 6, 7 and 8. Column 0
        // gets left padding and column spanCount - 1 gets right padding.
        if (itemPosition < spanCount) { // top edge
            outRect.top = verticalPadding;
        }
        if (itemPosition >= (itemCount - spanCount)) { // bottom edge
            outRect.bottom = verticalPadding;
        }
        if (column == 0) { // left edge
            outRect.left = horizontalPadding;
        }
        if (column == spanCount - 1) { // right edge
            outRect.right = horizontalPadding;
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPosition = parent.getChildAdapterPosition(view);

        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            // Position modulo span count matches the layout only when each item takes one span;
            // the staggered branch reads the real span index instead.
            int column = itemPosition % spanCount;
            getGridItemOffsets(outRect, itemPosition, column, spanCount, parent.getAdapter().getItemCount());

        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            int spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            getGridItemOffsets(outRect, itemPosition, column, spanCount, parent.getAdapter().getItemCount());
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                // Horizontal lists pad the first item's left side and the last item's right side,
                // and top and bottom stay at the zero set by the base call.
                if (itemPosition == 0) {
                    outRect.left = horizontalPadding;
                }
                if (itemPosition == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = horizontalPadding;
                }
            } else {
                if (itemPosition == 0) {
                    outRect.top = verticalPadding;
                }
                if (itemPosition == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = verticalPadding;
                }
                // In vertical linear layouts every item touches the left and right edges.
                outRect.left = outRect.right = horizontalPadding;
            }
        }
    }
}
