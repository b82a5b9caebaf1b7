/*
 * Gesture callbacks that a TouchDispatcher forwards to. checkGesture decides at touch-down whether
 * the handler takes part in a gesture type, onDownCheck returning true claims the whole gesture,
 * and the other boolean methods report whether the event was consumed.
 */
package com.pspdfkit.framework;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

public interface GestureHandler {
    boolean onLongPressed(@NonNull MotionEvent event);

    void onLongPressEnd(@NonNull MotionEvent event);

    boolean onDoubleTap(@NonNull MotionEvent event);

    boolean checkGesture(@NonNull GestureType type, @NonNull MotionEvent event);

    boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY);

    boolean onSingleTapConfirmed(@NonNull MotionEvent event);

    void onSingleTapUpNotify(@NonNull MotionEvent event);

    // Called to allow this handler to get full access to gesture handling.
    boolean onDownCheck(@NonNull MotionEvent event);

    void onShowPressStart(@NonNull MotionEvent event);
}
