package com.prirero.android.ui.elements;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Hosts a ViewPager that is narrower than this container, so the neighbouring pages show at the
 * sides (the container and the pager do not clip their children). Touches on the visible side
 * pages are passed to the pager, as if the pager were as wide as the container, and the container
 * redraws while the pager scrolls so the side pages move with it.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private boolean needsRedraw = false;
    private final Point center = new Point();
    private final Point initialTouch = new Point();

    public PagerContainer(Context context) {
        this(context, null);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        // Side pages are drawn outside the pager's bounds.
        super(context, attrs, defStyle);
        // Side pages are drawn outside the pager's bounds.
        setClipChildren(false);
        // Hardware layers would clip the side pages on some devices.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * The pager must also be added as a child; this only wires it.
     */
    public void setViewPager(ViewPager viewPager) {
        // The old pager must stop calling this listener, or its scrolling would still trigger
        // redraws.
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        pager = viewPager;
        // viewPager must not be null; it is dereferenced at once.
        pager.setClipChildren(false);
        pager.addOnPageChangeListener(this);
    }

    public ViewPager getViewPager() {
        return pager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The centre is where every touch is moved to, so it must follow the container's size.
        center.x = w / 2;
        center.y = h / 2;
    }

    /**
     * Moves the touch into the pager's coordinates, as if it started at the pager's centre, so a
     * tap or swipe on a side page reaches the pager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pager == null) {
            return super.onTouchEvent(ev);
        }
        // A gesture is moved by one offset, fixed at ACTION_DOWN, so later events keep their
        // distance from the first touch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialTouch.x = (int) ev.getX();
                initialTouch.y = (int) ev.getY();
                // fall through
            default:
                // With a 1000 px wide container (centre 500), a down at x=100 is moved by +400 to
                // 500, and a move to x=150 arrives at 550.
                ev.offsetLocation(center.x - initialTouch.x, center.y - initialTouch.y);
                break;
        }
        // The pager gets the moved event even when the touch lies outside it.
        return pager.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The side pages lie outside the pager, so the container must redraw them.
        if (needsRedraw) {
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Redraws run only while the pager is dragged or settling; at idle they stop.
        needsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
    }
}
