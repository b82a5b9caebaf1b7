/*
 * Final step of an inspector resize: sets the measured height of the bottom sheet, clears its
 * vertical translation and sets state 1.
 */
package com.pspdfkit.framework;

final class ApplyHeightRunnable implements Runnable {
    final InspectorBounceAnimator bounceAnimator;
    final int height;

    ApplyHeightRunnable(InspectorBounceAnimator bounceAnimator, int height) {
        this.bounceAnimator = bounceAnimator;
        this.height = height;
    }

    public final void run() {
        this.bounceAnimator.view.setMeasuredHeight(this.height);
        this.bounceAnimator.view.setTranslationY(0.0f);
        this.bounceAnimator.view.setState(1);
    }
}
