// A stand-in for recycler-fast-scroll's FastScroller (com.futuremind.recyclerviewfastscroll), which is
// not served: a vertical handle beside a RecyclerView that follows its scroll and scrolls it when
// dragged, with a bubble showing the section title of SectionTitleProvider adapters.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class FastScroller extends LinearLayout {
    private final View handle;
    private final TextView bubble;
    private RecyclerView recyclerView;
    private boolean dragging;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            if (!dragging) {
                placeHandle(scrollProportion(rv));
            }
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        // The styling attributes in attrs are never read, so the handle and bubble always start
        // gray with white text; the library takes their colors and bubble text appearance from its
        // fastscroll XML attributes.
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setClipChildren(false);

        bubble = new TextView(context);
        bubble.setTextColor(Color.WHITE);
        bubble.setGravity(Gravity.CENTER);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        bubble.setBackground(roundRect(Color.GRAY));
        bubble.setVisibility(INVISIBLE);
        int bubbleSize = dp(56);
        addView(bubble, new LayoutParams(bubbleSize, bubbleSize));

        handle = new View(context);
        handle.setBackground(roundRect(Color.GRAY));
        addView(handle, new LayoutParams(dp(6), dp(40)));
    }

    /** Attaches the scroller to {@code recyclerView}, replacing the previous one. */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    public void setHandleColor(int color) {
        handle.setBackground(roundRect(color));
    }

    public void setBubbleColor(int color) {
        bubble.setBackground(roundRect(color));
    }

    public void setBubbleTextColor(int color) {
        bubble.setTextColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < handle.getX() - dp(16)) {
                    return false;
                }
                dragging = true;
                // fall through
            case MotionEvent.ACTION_MOVE:
                float proportion = Math.max(0f, Math.min(1f, event.getY() / Math.max(1, getHeight())));
                placeHandle(proportion);
                scrollTo(proportion);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                bubble.setVisibility(INVISIBLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollTo(float proportion) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int count = adapter.getItemCount();
        if (count == 0) {
            return;
        }
        int position = Math.min(count - 1, (int) (proportion * count));
        recyclerView.scrollToPosition(position);
        if (adapter instanceof SectionTitleProvider) {
            String title = ((SectionTitleProvider) adapter).getSectionTitle(position);
            bubble.setText(title);
            bubble.setVisibility(title == null || title.isEmpty() ? INVISIBLE : VISIBLE);
        }
    }

    private void placeHandle(float proportion) {
        float range = getHeight() - handle.getHeight();
        float y = Math.max(0f, range * proportion);
        handle.setY(y);
        bubble.setY(Math.max(0f, Math.min(getHeight() - bubble.getHeight(), y + handle.getHeight() - bubble.getHeight())));
    }

    private static float scrollProportion(RecyclerView rv) {
        int offset = rv.computeVerticalScrollOffset();
        int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
        return range <= 0 ? 0f : (float) offset / range;
    }

    private GradientDrawable roundRect(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(4));
        return drawable;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
