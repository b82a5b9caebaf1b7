// A stand-in for StickyScrollViewItems' StickyScrollView (com.emilsjolander.components), which is not
// served: a ScrollView whose descendants tagged "sticky" stay pinned to the top once scrolled past,
// until the next sticky view pushes them away.
package com.emilsjolander.components.StickyScrollViewItems;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StickyScrollView extends ScrollView {
    /** A view whose tag contains this word (any case) sticks. */
    public static final String STICKY_TAG = "sticky";

    private final List<View> stickyViews = new ArrayList<>();
    private View currentlySticking;
    private float stickyOffset;

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Finds the sticky views again, after views or their tags changed. */
    public void notifyStickyAttributeChanged() {
        // Sticky views are found only here, so none stick until this is called once the content is
        // in place; the library also scans each child as it is added, through its addView
        // overrides.
        stickyViews.clear();
        if (getChildCount() > 0) {
            findStickyViews(getChildAt(0));
        }
        updateStickyView();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateStickyView();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateStickyView();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The pinned view is only drawn on top of the content, so touches on it go to whatever
        // lies beneath it; the library instead passes touches inside the pinned area to the sticky
        // view.
        super.dispatchDraw(canvas);
        View sticky = currentlySticking;
        if (sticky != null) {
            canvas.save();
            canvas.translate(leftInContent(sticky), getScrollY() + stickyOffset);
            canvas.clipRect(0, -stickyOffset, sticky.getWidth(), sticky.getHeight());
            sticky.draw(canvas);
            canvas.restore();
        }
    }

    private void findStickyViews(View view) {
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).toLowerCase(Locale.US).contains(STICKY_TAG)) {
            stickyViews.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findStickyViews(group.getChildAt(i));
            }
        }
    }

    private void updateStickyView() {
        View candidate = null;
        View next = null;
        int scrollTop = getScrollY();
        for (View view : stickyViews) {
            if (view.getVisibility() != VISIBLE || view.getParent() == null) {
                continue;
            }
            int top = topInContent(view);
            if (top <= scrollTop) {
                if (candidate == null || top > topInContent(candidate)) {
                    candidate = view;
                }
            } else if (next == null || top < topInContent(next)) {
                next = view;
            }
        }
        stickyOffset = 0;
        if (candidate != null && next != null) {
            int gap = topInContent(next) - scrollTop - candidate.getHeight();
            stickyOffset = Math.min(0, gap);
        }
        if (candidate != currentlySticking) {
            currentlySticking = candidate;
        }
        invalidate();
    }

    private int topInContent(View view) {
        int top = view.getTop();
        View parent = (View) view.getParent();
        while (parent != null && parent != this && parent.getParent() instanceof View) {
            top += parent.getTop();
            parent = (View) parent.getParent();
        }
        return top;
    }

    private int leftInContent(View view) {
        int left = view.getLeft();
        View parent = (View) view.getParent();
        while (parent != null && parent != this && parent.getParent() instanceof View) {
            left += parent.getLeft();
            parent = (View) parent.getParent();
        }
        return left;
    }
}
