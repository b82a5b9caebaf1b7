/*
 * A global layout listener that starts the bottom sheet's slide-in once the sheet has a height. On
 * each layout pass it cancels the animator's running animations and sets the sheet view's state.
 * It then moves the view one full height down and animates it back to its laid-out position over
 * 150 ms with a fast-out-linear-in curve.
 */
package com.pspdfkit.framework;

import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

/** Slides the bottom sheet in from the bottom once it has been laid out. */
public final class BottomSheetSlideInListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final BottomSheetLayout layout;

    public BottomSheetSlideInListener(final BottomSheetLayout layout) {
        this.layout = layout;
    }

    /**
     * Runs after layout so the height used for the start offset is known.
     */
    @Override public void onGlobalLayout() {
        // Cancelling first stops an earlier animation from running against this slide-in.
        layout.animator.cancelAnimations();
        layout.animator.view.setState(3);
        layout.animator.view.animate()
                .setInterpolator(new FastOutLinearInInterpolator())
                .setDuration(150L);
        // Starting one full height down makes the sheet slide up from below the screen edge.
        layout.animator.view.setTranslationY(layout.animator.view.getHeight());
        // Animates back to the position that layout gave the view.
        layout.animator.view.animate().translationY(0.f);
        // The end action runs when the slide-in finishes.
        ViewCompat.animate(layout.animator.view).withEndAction(new InspectorBounceAnimator$1(layout.animator));
    }
}
