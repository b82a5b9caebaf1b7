/*
 * Turns the MotionEvents passed to onTouchEvent into gesture callbacks: down, show press, long
 * press, single tap, confirmed tap, double tap, scroll, fling, up and cancel. Timed gestures are
 * queued as delayed messages on an internal Handler. Its handleMessage reads and writes the same
 * flags and currentDownEvent that onTouchEvent uses, so both must run on the thread whose Looper
 * the Handler was built on. Scroll distances follow the average position (focal point) of the
 * pointers still down, and fling speed comes from a VelocityTracker kept from the first event to
 * the end of the gesture. ACTION_UP and cancel() drop pending messages and the tracker, while the
 * last down and up events are kept for the next double-tap check.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Detects various gestures and events from touch events and notifies an {@link ExtendedGestureListener}
 * of the gestures it recognizes.
 */
@SuppressLint("HandlerLeak")
public final class GestureController {
    /**
     * The listener that is used to notify when gestures occur. If you want to listen for all the
     * different gestures then implement this interface. If you only want to listen for a subset it
     * might be easier to extend {@link GestureDetectorListener}.
     */
    public interface ExtendedGestureListener extends GestureDetector.OnGestureListener {
        /**
         * Notified when the gesture is cancelled.
         */
        void onCancel(MotionEvent event);

        /**
         * Notified when the last pointer goes up.
         */
        void onUp(MotionEvent event);
    }

    /**
     * A convenience class to extend when you only want to listen for a subset of all the gestures. This
     * implements all methods in the {@link ExtendedGestureListener} but does nothing.
     */
    public static class GestureDetectorListener extends GestureDetector.SimpleOnGestureListener implements ExtendedGestureListener {
        /**
         * Does nothing, so a subclass overrides only the callbacks it needs.
         */
        @Override
        public void onCancel(final MotionEvent event) {
        }

        @Override
        public void onUp(final MotionEvent event) {
        }
    }

    /**
     * Read once when the class loads, in milliseconds; they do not depend on the Context passed to
     * the constructor.
     */
    private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    /**
     * These are handler message codes.
     */
    private static final int SHOW_PRESS = 1;
    /**
     * SHOW_PRESS is due TAP_TIMEOUT after the down, LONG_PRESS is due TAP_TIMEOUT +
     * LONGPRESS_TIMEOUT after it, and TAP is due DOUBLE_TAP_TIMEOUT after the down is seen.
     */
    private static final int LONG_PRESS = 2;
    private static final int TAP = 3;

    /**
     * Bound to the Looper of the thread that builds this controller; it runs the SHOW_PRESS,
     * LONG_PRESS and TAP messages.
     */
    @NonNull private final Handler gestureHandler;
    private final ExtendedGestureListener listener;
    /**
     * Set only when the listener also implements OnDoubleTapListener. While it is null no TAP
     * message is queued, so neither double taps nor confirmed single taps are reported.
     */
    @Nullable private GestureDetector.OnDoubleTapListener doubleTapListener;

    /**
     * Slops are kept squared so distances can be compared without a square root: a slop of 8 px is
     * stored as 64, and a move of (6, 6) gives 72 > 64.
     */
    private int touchSlopSquare;
    private int doubleTapSlopSquare;
    private int doubleTapSlopSquareAlt;
    private int minimumFlingVelocity;
    private int maximumFlingVelocity;

    /**
     * inDoubleTap runs from the second down of a double tap to its up. tapPending stays true until
     * movement passes the touch slop. doubleTapCandidate is cleared once movement passes the
     * double-tap slop. confirmPending means TAP expired while the finger was still down.
     * longPressFired stays true from LONG_PRESS until the up or the next down.
     */
    private boolean inDoubleTap;
    private boolean tapPending;
    private boolean doubleTapCandidate;
    private boolean confirmPending;
    private boolean stillDown;
    private boolean longPressFired;

    /**
     * downFocus is the base for scroll distances and moves to the current focus after each
     * reported scroll. lastFocus changes only when pointers go down or up, so the tap slop is
     * measured from where the current set of pointers started.
     */
    private float downFocusX;
    private float downFocusY;
    private float lastFocusX;
    private float lastFocusY;

    /**
     * Both are public and read on every event. When longpressEnabled is false no LONG_PRESS is
     * queued. When multiTouchAllowed is false, moves after a long press are ignored.
     */
    public boolean longpressEnabled;
    public boolean multiTouchAllowed;
    /** Set by the touch dispatcher; this detector reports no context clicks itself. */
    public boolean contextClickEnabled;

    /**
     * Private copies from MotionEvent.obtain, owned here and recycled before they are replaced, so
     * they stay valid after the framework reuses the original events.
     */
    private MotionEvent currentDownEvent;
    private MotionEvent previousUpEvent;

    /**
     * Obtained on the first event of a gesture and released at up or cancel.
     */
    @Nullable private VelocityTracker velocityTracker;

    @SuppressWarnings("WeakerAccess")
    public GestureController(@NonNull Context context, ExtendedGestureListener listener) {
        this(context, listener, (byte) 0);
    }

    public GestureController(@NonNull Context context, ExtendedGestureListener listener, byte reserved) {
        gestureHandler = new GestureHandler();

        this.listener = listener;
        // The listener also serves as the double-tap listener when it implements that interface.
        if (listener instanceof GestureDetector.OnDoubleTapListener) {
            doubleTapListener = (GestureDetector.OnDoubleTapListener)listener;
        }

        if (listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }

        this.longpressEnabled = true;
        this.multiTouchAllowed = false;

        int touchSlop;
        int doubleTapSlop;
        int doubleTapTouchSlop;

        // Slops and fling speeds are scaled for the Context's display density.
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        doubleTapSlop = configuration.getScaledDoubleTapSlop();
        doubleTapTouchSlop = configuration.getScaledDoubleTapSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        touchSlopSquare = touchSlop * touchSlop;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
        doubleTapSlopSquareAlt = doubleTapTouchSlop * doubleTapTouchSlop;
    }

    /**
     * Called when a further pointer goes down: it drops every pending timed message and all tap
     * state, so a multi-touch gesture is not reported as a tap, long press or double tap.
     * stillDown is left as it is because a pointer is still down.
     */
    private void resetTracking() {
        gestureHandler.removeMessages(SHOW_PRESS);
        gestureHandler.removeMessages(LONG_PRESS);
        gestureHandler.removeMessages(TAP);
        inDoubleTap = false;
        tapPending = false;
        doubleTapCandidate = false;
        confirmPending = false;
        if (longPressFired) {
            longPressFired = false;
        }
    }

    /**
     * The return value is true when a callback reported the event handled. Scroll, tap-up and
     * fling results overwrite earlier results with = instead of combining them.
     */
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        final int action = event.getAction();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Every event goes in, including pointer ups, so velocities reflect the whole gesture.
        velocityTracker.addMovement(event);

        // On ACTION_POINTER_UP the lifting pointer is left out of the focal point. For example,
        // with pointers at (100,100) and (300,100), if the second one lifts, div is 1 and the
        // focus is (100,100) instead of (200,100).
        final boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = pointerUp ? event.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0.0f;
        float sumY = 0.0f;
        final int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        final int div = pointerUp ? count - 1 : count;
        final float avgFocusX = sumX / div;
        final float avgFocusY = sumY / div;
        boolean handled = false;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Resetting both focus points whenever the pointer count changes stops the jump in
                // focus from being reported as a scroll.
                downFocusX = avgFocusX;
                lastFocusX = avgFocusX;
                downFocusY = avgFocusY;
                lastFocusY = avgFocusY;
                resetTracking();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                downFocusX = avgFocusX;
                lastFocusX = avgFocusX;
                downFocusY = avgFocusY;
                lastFocusY = avgFocusY;

                // Check the dot product of current velocities.
                // If the pointer that left was opposing another velocity vector, clear.
                velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                final int upIndex = event.getActionIndex();
                final int id1 = event.getPointerId(upIndex);
                final float x1 = velocityTracker.getXVelocity(id1);
                final float y1 = velocityTracker.getYVelocity(id1);
                // If the lifted pointer moved against any remaining pointer, the tracker is
                // cleared so that a later fling is not computed from that motion. For example, x
                // velocities of 500 and -400 give a dot product of -200000 < 0.
                for (int i = 0; i < count; i++) {
                    if (i == upIndex) {
                        continue;
                    }

                    final int id2 = event.getPointerId(i);
                    final float x = x1 * velocityTracker.getXVelocity(id2);
                    final float y = y1 * velocityTracker.getYVelocity(id2);

                    final float dot = x + y;
                    if (dot < 0) {
                        velocityTracker.clear();
                        break;
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                if (doubleTapListener != null) {
                    // A still-queued TAP means this down arrived within DOUBLE_TAP_TIMEOUT of the
                    // previous one. Removing the message stops the first tap from being confirmed
                    // as a single tap.
                    final boolean hadTapMessage = gestureHandler.hasMessages(TAP);
                    if (hadTapMessage) {
                        gestureHandler.removeMessages(TAP);
                    }
                    // isConsideredDoubleTap runs before doubleTapCandidate is set again below, so
                    // it still sees how far the previous tap moved.
                    if ((currentDownEvent != null) && (previousUpEvent != null) && hadTapMessage && isConsideredDoubleTap(currentDownEvent, previousUpEvent, event)) {
                        inDoubleTap = true;
                        handled |= doubleTapListener.onDoubleTap(currentDownEvent);
                        handled |= doubleTapListener.onDoubleTapEvent(event);
                    } else {
                        // Opens the window for a second tap. If it runs out, GestureHandler
                        // confirms a single tap.
                        gestureHandler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
                    }
                }
                downFocusX = avgFocusX;
                lastFocusX = avgFocusX;
                downFocusY = avgFocusY;
                lastFocusY = avgFocusY;
                if (currentDownEvent != null) {
                    currentDownEvent.recycle();
                }
                currentDownEvent = MotionEvent.obtain(event);
                tapPending = true;
                doubleTapCandidate = true;
                stillDown = true;
                longPressFired = false;
                confirmPending = false;
                // The old LONG_PRESS is removed first so only one is ever queued. With a tap
                // timeout of 100 ms and a long-press timeout of 400 ms, it fires 500 ms after the
                // down time.
                if (longpressEnabled) {
                    gestureHandler.removeMessages(LONG_PRESS);
                    gestureHandler.sendEmptyMessageAtTime(LONG_PRESS, currentDownEvent.getDownTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
                }
                gestureHandler.sendEmptyMessageAtTime(SHOW_PRESS, currentDownEvent.getDownTime() + TAP_TIMEOUT);
                handled |= listener.onDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                // After a long press, moves report nothing unless multiTouchAllowed is set.
                if (longPressFired && !multiTouchAllowed) {
                    break;
                }
                // Previous minus current position, so it is positive when the fingers move left or
                // up: a down focus of 200 and a current focus of 180 give a scrollX of 20.
                final float scrollX = downFocusX - avgFocusX;
                final float scrollY = downFocusY - avgFocusY;
                if (inDoubleTap) {
                    handled |= doubleTapListener.onDoubleTapEvent(event);
                } else if (tapPending) {
                    // Measured from lastFocus and truncated to int. The first move past the touch
                    // slop reports the first scroll and cancels the tap, show-press and long-press
                    // messages.
                    final int deltaX = (int)(avgFocusX - lastFocusX);
                    final int deltaY = (int)(avgFocusY - lastFocusY);
                    final int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    if (distance > touchSlopSquare) {
                        handled = listener.onScroll(currentDownEvent, event, scrollX, scrollY);
                        downFocusX = avgFocusX;
                        downFocusY = avgFocusY;
                        tapPending = false;
                        gestureHandler.removeMessages(TAP);
                        gestureHandler.removeMessages(SHOW_PRESS);
                        gestureHandler.removeMessages(LONG_PRESS);
                    }
                    // Moving past the double-tap slop rules out a double tap, even while the move
                    // is still inside the touch slop.
                    if (distance > doubleTapSlopSquare) {
                        doubleTapCandidate = false;
                    }
                } else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
                    handled = listener.onScroll(currentDownEvent, event, scrollX, scrollY);
                    downFocusX = avgFocusX;
                    downFocusY = avgFocusY;
                }
                break;

            case MotionEvent.ACTION_UP:
                stillDown = false;
                // This copy is passed to onUp and then kept as previousUpEvent for the next
                // double-tap check.
                MotionEvent currentUpEvent = MotionEvent.obtain(event);
                listener.onUp(currentUpEvent);
                if (inDoubleTap) {
                    handled |= doubleTapListener.onDoubleTapEvent(event);
                } else if (longPressFired) {
                    gestureHandler.removeMessages(TAP);
                    longPressFired = false;
                } else if (tapPending) {
                    handled = listener.onSingleTapUp(event);
                    // If TAP expired while the finger was down, the single tap is confirmed here,
                    // at the up.
                    if (confirmPending && (doubleTapListener != null)) {
                        doubleTapListener.onSingleTapConfirmed(event);
                    }
                } else {
                    // Reached after a scroll. A fling fires when the first pointer's speed on
                    // either axis is above minimumFlingVelocity.
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    final int pointerId = event.getPointerId(0);
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    final float velocityY = velocityTracker.getYVelocity(pointerId);
                    final float velocityX = velocityTracker.getXVelocity(pointerId);

                    if ((Math.abs(velocityY) > minimumFlingVelocity) || (Math.abs(velocityX) > minimumFlingVelocity)) {
                        handled = listener.onFling(currentDownEvent, event, velocityX, velocityY);
                    }
                }
                if (previousUpEvent != null) {
                    previousUpEvent.recycle();
                }
                previousUpEvent = currentUpEvent;
                // Released here, and the next down obtains a new tracker.
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                // tapPending and doubleTapCandidate are left as they are so that the next down can
                // judge a double tap.
                inDoubleTap = false;
                confirmPending = false;
                gestureHandler.removeMessages(SHOW_PRESS);
                gestureHandler.removeMessages(LONG_PRESS);
                break;

            case MotionEvent.ACTION_CANCEL:
                // The listener is told before the state is cleared.
                listener.onCancel(event);
                cancel();
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Drops pending messages, the velocity tracker and all gesture flags. Because TAP is removed,
     * the next down cannot count as a double tap.
     */
    public final void cancel() {
        gestureHandler.removeMessages(SHOW_PRESS);
        gestureHandler.removeMessages(LONG_PRESS);
        gestureHandler.removeMessages(TAP);
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        inDoubleTap = false;
        stillDown = false;
        tapPending = false;
        doubleTapCandidate = false;
        confirmPending = false;
        if (longPressFired) {
            longPressFired = false;
        }
    }

    /**
     * True when the first tap stayed within the double-tap slop, the gap between the first up and
     * the second down is from 30 ms to DOUBLE_TAP_TIMEOUT inclusive, and the two downs are closer
     * than the slop. For example, with a slop of 100, downs 60 px and 70 px apart give 3600 + 4900
     * = 8500 < 10000, so it is a double tap.
     */
    private boolean isConsideredDoubleTap(@NonNull MotionEvent firstDown, @NonNull MotionEvent firstUp, @NonNull MotionEvent secondDown) {
        if (!doubleTapCandidate) {
            return false;
        }

        final long deltaTime = secondDown.getEventTime() - firstUp.getEventTime();
        if ((deltaTime > DOUBLE_TAP_TIMEOUT) || (deltaTime < 30)) {
            return false;
        }
        final int deltaX = ((int)firstDown.getX()) - ((int)secondDown.getX());
        final int deltaY = ((int)firstDown.getY()) - ((int)secondDown.getY());
        return ((deltaX * deltaX) + (deltaY * deltaY) < doubleTapSlopSquareAlt);
    }

    /**
     * Runs the timed messages on the Handler's Looper thread; each callback receives the stored
     * down event.
     */
    @SuppressLint("HandlerLeak")
    final class GestureHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case SHOW_PRESS:
                    listener.onShowPress(currentDownEvent);
                    break;

                case LONG_PRESS:
                    // Dropping TAP and confirmPending keeps a long press from also being confirmed
                    // as a single tap. longPressFired makes later moves and the up skip tap and
                    // fling handling.
                    gestureHandler.removeMessages(TAP);
                    confirmPending = false;
                    longPressFired = true;
                    listener.onLongPress(currentDownEvent);
                    break;

                case TAP:
                    if (doubleTapListener != null) {
                        // If the finger has already lifted, the single tap is confirmed now;
                        // otherwise confirmPending defers it to ACTION_UP.
                        if (!stillDown) {
                            doubleTapListener.onSingleTapConfirmed(currentDownEvent);
                        } else {
                            confirmPending = true;
                        }
                    }
                    break;

                default:
                    // Only the three message codes above are ever sent.
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

}
