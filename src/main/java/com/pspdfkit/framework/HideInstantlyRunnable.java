/*
 * Sets the bottom sheet of the given animator to state 1, then hides it at once.
 */
package com.pspdfkit.framework;

final class HideInstantlyRunnable implements Runnable {
    final InspectorBounceAnimator bounceAnimator;

    HideInstantlyRunnable(InspectorBounceAnimator bounceAnimator) {
        this.bounceAnimator = bounceAnimator;
    }

    public final void run() {
        this.bounceAnimator.view.setState(1);
        this.bounceAnimator.view.hideInstantly();
    }
}
