/*
 * Item decoration that puts a fixed margin around elevated, card-like items in a RecyclerView and
 * leaves other adapter items untouched. getItemOffsets filters items through the adapter's
 * isElevated, then chooses grid, staggered-grid or linear spacing from the layout manager in use.
 * The margin is read once per instance from the default_grid_spacing dimension.
 */
package com.prirero.android.adapters.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.recyclerviews.BlocksListRecyclerAdapter;

public class CardMarginDecoration extends RecyclerView.ItemDecoration {
    /**
     * getDimension returns pixels as a float, and the cast truncates toward zero.
     */
    private int cardMargin = (int) PrireRoApplication.getInstance().getResources().getDimension(R.dimen.default_grid_spacing);
    private BlocksListRecyclerAdapter adapter;

    //Constructor
    public CardMarginDecoration(BlocksListRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    private void getGridItemOffsets(Rect outRect, int itemPosition, int column, int spanCount) {
        // Splits the margin between neighbouring columns so that inner gaps and both outer edges
        // come out near cardMargin. With cardMargin 12 and spanCount 3, columns 0, 1 and 2 get
        // left/right 12/4, 8/8 and 4/12, so both inner gaps are 12. Integer division can drop a
        // pixel: cardMargin 10 gives inner gaps of 9.
        outRect.left = cardMargin * (spanCount - column) / spanCount; // cardMargin - column * ((1f / spanCount) * cardMargin)
        outRect.right = cardMargin * (column + 1) / spanCount; // (column + 1) * ((1f / spanCount) * cardMargin)

        // Only the first row gets a top margin; because every item has a bottom margin, rows stay
        // cardMargin apart.
        if (itemPosition < spanCount) { // top edge
            outRect.top = cardMargin;
        }
        //all columns have bottom spacing
        outRect.bottom = cardMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPosition = parent.getChildAdapterPosition(view);

        // A CardView with no adapter position gets no offset, and an adapter item gets one only if
        // the adapter reports it elevated.
        if (itemPosition == RecyclerView.NO_POSITION) {
            if (view instanceof CardView) {
                return;
            }
        } else if (!adapter.isElevated(itemPosition)) {
            return;
        }

        int column;

        //Add default offset to the grid items
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            // Position modulo span count gives the column only when each item takes one span;
            // staggered grids read the real span index instead.
            column = itemPosition % spanCount;
            getGridItemOffsets(outRect, itemPosition, column, spanCount);
        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            int spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
            column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            getGridItemOffsets(outRect, itemPosition, column, spanCount);
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            //Add default offset to the linear items
            if (((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                outRect.top = cardMargin;
                outRect.bottom = cardMargin;
                if (itemPosition == 0) {
                    outRect.left = cardMargin;
                }
                outRect.right = cardMargin;
            } else {
                outRect.left = cardMargin;
                outRect.right = cardMargin;
                if (itemPosition == 0) {
                    outRect.top = cardMargin;
                }
                outRect.bottom = cardMargin;
            }
        }
    }
}
