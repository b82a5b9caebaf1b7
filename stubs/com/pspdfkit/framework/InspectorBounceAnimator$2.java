// Stand-in for the PDF SDK's InspectorBounceAnimator$2, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

/** End action of hiding the inspector: it is hidden (state 0) and moved back in place. */
final class InspectorBounceAnimator$2 implements Runnable {
    final InspectorBounceAnimator animator;

    InspectorBounceAnimator$2(InspectorBounceAnimator animator) {
        this.animator = animator;
    }

    @Override
    public final void run() {
        animator.view.setState(0);
        animator.view.setTranslationY(0f);
    }
}
