/*
 * Nested sliding pane that may only start a drag from touches inside its frame2 child.
 * onFinishInflate must run before any touch, because onTouchEvent reads navContainer2. When that
 * container has no children every touch is consumed without sliding; otherwise the library handles
 * the touch and touches inside frame2 are claimed even when it declines or throws.
 */
package com.prirero.android.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.prirero.android.R;

public class SecondSlidingPane extends SlidingPaneLayout {
    private RelativeLayout frame2;
    private FrameLayout navContainer2;

    public SecondSlidingPane(Context context) {
        this(context, null);
    }

    @SuppressWarnings("UnusedDeclaration")
    public SecondSlidingPane(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("UnusedDeclaration")
    public SecondSlidingPane(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean isViewUnder(View view, int x, int y) {
        if (view == null)
            return false;

        return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }

    /**
     * Only a hit test on frame2 for now, with frame2's bounds taken in this pane's coordinates.
     */
    private boolean shouldMoveFrame2(int x, int y) {
        if (!isViewUnder(frame2, x, y))
            return false;

        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        frame2 = findViewById(R.id.frame2);
        navContainer2 = findViewById(R.id.nav_container2);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean supInterceptTouchEvent = super.onInterceptTouchEvent(event);

        // This only turns the library's true into false, never the reverse.
        if (supInterceptTouchEvent && !shouldMoveFrame2((int) event.getX(), (int) event.getY()))
            supInterceptTouchEvent = false;
        return supInterceptTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Consuming the event while the container is empty keeps the pane from sliding and keeps
        // the touch from reaching views behind it.
        if (navContainer2.getChildCount() == 0) {
            return true;
        }

        boolean supTouchEvent = false;

        // super may throw; treat the event as not handled in that case
        try {
            supTouchEvent = super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Touches over frame2 are reported as handled whatever the library returned, so the
        // gesture keeps being delivered here.
        if (isViewUnder(frame2, (int) event.getX(), (int) event.getY()))
            supTouchEvent = true;
        return supTouchEvent;
    }
}
