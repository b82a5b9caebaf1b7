/*
 * Sets the animator's bottom sheet to state 1 first, then shows it.
 */
package com.pspdfkit.framework;

final class ShowRunnable implements Runnable {
    final InspectorBounceAnimator bounceAnimator;

    ShowRunnable(InspectorBounceAnimator bounceAnimator) {
        this.bounceAnimator = bounceAnimator;
    }

    public final void run() {
        this.bounceAnimator.view.setState(1);
        this.bounceAnimator.view.show();
    }
}
