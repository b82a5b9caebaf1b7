/*
 * Animates the requested height of a bottom sheet with an overshoot curve, setting state 3 while
 * running and state 1 when the animator ends.
 */
package com.pspdfkit.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class InspectorBounceAnimator {
    @NonNull
    final BottomSheetLayout view;
    @Nullable
    private ValueAnimator animator;

    public InspectorBounceAnimator(@NonNull BottomSheetLayout view) {
        this.view = view;
    }

    /**
     * Stops both the view property animation and any running height animator; a never-started
     * animator is null and is skipped.
     */
    public final void cancelAnimations() {
        view.animate().cancel();
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * The varargs heights become the keyframes of ValueAnimator.ofInt, and each frame passes the
     * current value to setRequestedHeight.
     */
    public final void animateTo(int... targetHeight) {
        final OvershootInterpolator interpolator = new OvershootInterpolator();

        // Stop other animations before starting a new animation.
        cancelAnimations();

        view.setState(3);

        // Replaces the field, so a later cancelAnimations affects only this newest animator.
        animator = ValueAnimator.ofInt(targetHeight);
        // OvershootInterpolator carries the height past the last keyframe before it settles,
        // giving the bounce.
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator it) {
                view.setRequestedHeight((Integer) it.getAnimatedValue(), true);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public final void onAnimationEnd(Animator it) {
                // Runs on normal completion and on cancel, so the sheet returns to state 1 either
                // way.
                view.setState(1);
            }
        });
        animator.setDuration(200);
        animator.start();
    }
}
