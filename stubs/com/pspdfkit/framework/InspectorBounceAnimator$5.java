// Stand-in for the PDF SDK's InspectorBounceAnimator$5, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

/** End action of growing the inspector: it is shown (state 1). */
final class InspectorBounceAnimator$5 implements Runnable {
    final InspectorBounceAnimator animator;

    InspectorBounceAnimator$5(InspectorBounceAnimator animator) {
        this.animator = animator;
    }

    @Override
    public final void run() {
        animator.view.setState(1);
    }
}
