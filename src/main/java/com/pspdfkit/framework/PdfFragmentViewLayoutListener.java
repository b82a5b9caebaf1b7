/*
 * Turns every global layout of the fragment's view into a value on the coordinator's
 * layoutSubject.
 */
package com.pspdfkit.framework;

import android.view.ViewTreeObserver;

public final class PdfFragmentViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PdfFragmentViewCoordinator coordinator;

    public PdfFragmentViewLayoutListener(PdfFragmentViewCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    @Override
    public final void onGlobalLayout() {
        // Each global layout pushes a value, which releases actions waiting in the coordinator's
        // runWhenReady.
        coordinator.layoutSubject.onNext(0);
    }
}
