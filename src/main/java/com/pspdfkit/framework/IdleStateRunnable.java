/*
 * Only sets the animator's bottom sheet to state 1.
 */
package com.pspdfkit.framework;

final class IdleStateRunnable implements Runnable {
    final InspectorBounceAnimator bounceAnimator;

    IdleStateRunnable(InspectorBounceAnimator bounceAnimator) {
        this.bounceAnimator = bounceAnimator;
    }

    public final void run() {
        this.bounceAnimator.view.setState(1);
    }
}
