package com.pspdfkit.framework;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.PdfPasswordView;

public final class PdfFragmentViewCoordinator$2 implements PdfFragmentViewCoordinator.ViewAction {
    final PdfFragmentViewCoordinator this$0;
    final boolean val$zoomingEnabled;

    public PdfFragmentViewCoordinator$2(PdfFragmentViewCoordinator this$0, boolean flag) {
        this.this$0 = this$0;
        this.val$zoomingEnabled = flag;
    }

    @Override
    public final void run(@NonNull FrameLayout rootLayout, @NonNull PdfPasswordView passwordView, @NonNull View secondaryView, @NonNull DocumentView documentView) {
        // Applies the captured zooming flag to the document view once the views are ready.
        documentView.setZoomingEnabled(this.val$zoomingEnabled);
    }
}
