/*
 * Draws a header view over the top of a RecyclerView for each group of visible rows, where the
 * adapter's getStickyHeader assigns each adapter position a group with an id. onDrawOver walks the
 * attached children in layout order and, for the first child of each run of equal ids, asks
 * getHeader for a holder. getHeader creates, binds, measures and lays out one holder per id and
 * keeps it in the cache. getHeaderTop decides where that header is drawn, and the cache is not
 * cleared anywhere in this class, so a header keeps the content it was first bound with.
 */
package com.prirero.android.adapters.decoration;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prirero.android.adapters.recyclerviews.BlocksListRecyclerAdapter;
import com.prirero.android.models.block.BlockCreator;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private BlocksListRecyclerAdapter adapter;
    /**
     * Header holders keyed by sticky header id, one per distinct id; filled only by getHeader.
     */
    private Map<String, RecyclerView.ViewHolder> cache;

    public StickyHeaderDecoration(BlocksListRecyclerAdapter adapter) {
        this.adapter = adapter;
        this.cache = new HashMap<>();
    }

    private RecyclerView.ViewHolder getHeader(final RecyclerView parent, final int position) {
        final String id = adapter.getStickyHeader(position).getId();

        if (cache.containsKey(id)) {
            return cache.get(id);

        } else {
            // The header is built with the view type of the row at this position and bound to that
            // position, so it renders what that row renders.
            final int viewType = adapter.getItemViewType(position);
            final BlockCreator.BlockViewHolder holder = adapter.createView(parent, viewType);
            adapter.bindView(holder, position);
            final View header = holder.itemView;

            // Width is fixed to the parent's measured width and height is left unspecified, so the
            // header takes its own wrapped height; getChildMeasureSpec then removes the parent's
            // padding and applies the header's layout params.
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);

            final int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            final int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

            header.measure(childWidth, childHeight);
            // Laid out at the origin because onDrawOver positions it by translating the canvas; a
            // view that is never attached would otherwise have zero size and draw nothing.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            cache.put(id, holder);

            return holder;
        }
    }

    private int getHeaderTop(final RecyclerView parent, final View child, final int position) {
        int y = (int) child.getY();

        // position is the child index in the parent, not an adapter position, so 0 means the
        // topmost attached child.
        if (position == 0) {
            final int count = parent.getChildCount();

            // The next sticky header pushes the current one up once they overlap
            for (int i = 1; i < count; i++) {
                final View header = parent.getChildAt(i);
                final int childPosition = parent.getChildAdapterPosition(header);

                if (childPosition != RecyclerView.NO_POSITION && adapter.isStickyHeader(childPosition)) {
                    // Example: the topmost child is at y = -30 and the next sticky child is at y =
                    // 40 with height 50, so next = -10 and the header is drawn 10 px above the
                    // top. With next >= 0 the result is max(0, -30) = 0, which pins the header.
                    int next = (int) parent.getChildAt(i).getY() - parent.getChildAt(i).getHeight();

                    if (next < 0) {
                        return next;
                    }
                    // Only the first sticky-header child after the topmost one is checked.
                    break;
                }
            }

            return Math.max(0, y);
        }

        return y;
    }

    private boolean hasHeader(final int position) {
        return adapter.getStickyHeader(position) != null;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int count = parent.getChildCount();
        // Holds the id of the last header drawn; because only the previous id is compared, a
        // header is drawn once per run of consecutive children sharing an id, with ids matched
        // case-insensitively.
        String previous = null;

        for (int position = 0; position < count; position++) {
            final View child = parent.getChildAt(position);
            final int childPosition = parent.getChildAdapterPosition(child);

            if ((childPosition != RecyclerView.NO_POSITION) && hasHeader(childPosition)) {
                final String header = adapter.getStickyHeader(childPosition).getId();

                if (!header.equalsIgnoreCase(previous)) {
                    final RecyclerView.ViewHolder holder = getHeader(parent, childPosition);
                    final View view = holder.itemView;

                    // save and restore keep the translation from leaking into anything drawn after
                    // this header.
                    c.save();

                    final float left = child.getLeft();
                    final float top = getHeaderTop(parent, child, position);

                    c.translate(left, top);

                    view.setTranslationX(left);
                    view.setTranslationY(top);

                    view.draw(c);
                    c.restore();

                    previous = header;
                }
            }
        }
    }
}
