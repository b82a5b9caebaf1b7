/*
 * Item decoration that separates list items according to a BlocksListNavDoc.ListDivider.
 * getItemOffsets reserves dividerSize pixels after each item not on the trailing edge, and for
 * "line" dividers onDraw paints a coloured band across the list. Elevated items, and CardViews
 * with no adapter position, get neither space nor line. dividerSize is recomputed on each
 * getItemOffsets call and then read by onDraw, which RecyclerView runs after laying out with those
 * offsets. A null listDivider switches the decoration off.
 */
package com.prirero.android.adapters.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.BlocksListRecyclerAdapter;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.navdoc.BlocksListNavDoc;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable drawable;
    private int dividerSize;
    private BlocksListRecyclerAdapter adapter;
    private BlocksListNavDoc.ListDivider listDivider;

    //Constructor
    public DividerDecoration(BlocksListRecyclerAdapter adapter, BlocksListNavDoc.ListDivider listDivider) {
        this.adapter = adapter;
        this.listDivider = listDivider;

        // Only the "line" type gets a drawable. onDraw checks the same type before drawHorizontal
        // uses it, so other types never reach the drawable.
        if (listDivider != null && "line".equals(listDivider.getType())) {
            this.drawable = new ColorDrawable(ThemeHelper.getInstance().parseColor(listDivider.getColor(), R.color.line_separator));
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // The line spans the parent's width inside its padding and starts just below the child's
        // bottom margin, dividerSize pixels tall.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int itemPosition = parent.getChildAdapterPosition(child);

            if (!shouldAddDivider(child, itemPosition)) {
                continue;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;

            drawable.setBounds(left, top, right, bottom);
            drawable.draw(c);
        }
    }

    private void getGridItemOffsets(Rect outRect, int itemPosition, int spanCount, int itemCount) {
        //Add spacing only to the bottom on grid layout
        if (itemPosition < (itemCount - spanCount)) { // bottom edge
            outRect.bottom = dividerSize;
        }
    }

    private boolean shouldAddDivider(View view, int itemPosition) {
        //don't allow meta elements to appear in divider
        if (itemPosition == RecyclerView.NO_POSITION) {
            if (view instanceof CardView) {
                return false;
            }
        } else if (adapter != null && adapter.isElevated(itemPosition)) {
            return false;
        }
        return true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (listDivider == null) {
            return;
        }

        //Add padding to the line divider, account for height
        int itemPosition = parent.getChildAdapterPosition(view);

        if (!shouldAddDivider(view, itemPosition)) {
            return;
        }

        // A size of 1 stays one pixel so a hairline is not scaled, while other sizes go through
        // DeviceHelper.fromDensity and are truncated to int.
        if (listDivider.getSize() == 1) {
            dividerSize = 1;
        } else {
            dividerSize = (int) DeviceHelper.fromDensity(listDivider.getSize());
        }

        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            getGridItemOffsets(outRect, itemPosition, spanCount, parent.getAdapter().getItemCount());
        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            int spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
            getGridItemOffsets(outRect, itemPosition, spanCount, parent.getAdapter().getItemCount());
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                // Linear lists put the gap after every item but the last: on the right in
                // horizontal lists and at the bottom in vertical ones.
                if (itemPosition < parent.getAdapter().getItemCount() - 1) { // right edge
                    outRect.right = dividerSize;
                }
            } else {
                if (itemPosition < parent.getAdapter().getItemCount() - 1) { // bottom edge
                    outRect.bottom = dividerSize;
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (listDivider == null) {
            return;
        }

        //Add custom line drawable to the divider
        if ("line".equals(listDivider.getType())) {
            drawHorizontal(c, parent);
        } else {
            // Other divider types fall back to the base implementation, which paints nothing, so
            // only the reserved spacing shows.
            super.onDraw(c, parent);
        }
    }
}
