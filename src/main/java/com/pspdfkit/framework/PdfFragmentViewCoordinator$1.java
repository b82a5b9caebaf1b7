package com.pspdfkit.framework;

import android.view.ViewTreeObserver;

public final class PdfFragmentViewCoordinator$1 implements ViewTreeObserver.OnGlobalLayoutListener {
    final PdfFragmentViewCoordinator this$0;

    public PdfFragmentViewCoordinator$1(PdfFragmentViewCoordinator this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onGlobalLayout() {
        // Each global layout pushes a value, which releases actions waiting in the coordinator's
        // runWhenReady.
        this$0.layoutSubject.onNext(0);
    }
}
