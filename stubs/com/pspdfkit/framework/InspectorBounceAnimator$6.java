// Stand-in for the PDF SDK's InspectorBounceAnimator$6, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

/** End action of shrinking the inspector: the new height is applied and it is shown (state 1). */
final class InspectorBounceAnimator$6 implements Runnable {
    final InspectorBounceAnimator animator;
    final int suggestedHeight;

    InspectorBounceAnimator$6(InspectorBounceAnimator animator, int suggestedHeight) {
        this.animator = animator;
        this.suggestedHeight = suggestedHeight;
    }

    @Override
    public final void run() {
        animator.view.setTranslationY(0f);
        animator.view.setRequestedHeight(suggestedHeight, true);
        animator.view.setState(1);
    }
}
