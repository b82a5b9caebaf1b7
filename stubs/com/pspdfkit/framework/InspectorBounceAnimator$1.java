// Stand-in for the PDF SDK's InspectorBounceAnimator$1, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

/** End action of showing the inspector: it is shown (state 1). */
final class InspectorBounceAnimator$1 implements Runnable {
    final InspectorBounceAnimator animator;

    InspectorBounceAnimator$1(InspectorBounceAnimator animator) {
        this.animator = animator;
    }

    @Override
    public final void run() {
        animator.view.setState(1);
    }
}
