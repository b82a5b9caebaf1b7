package com.pspdfkit.framework;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.PdfPasswordView;

public final class PdfFragmentViewCoordinator$10 implements PdfFragmentViewCoordinator.ViewAction {
    final PdfFragmentViewCoordinator this$0;
    final int val$backgroundColor;

    public PdfFragmentViewCoordinator$10(PdfFragmentViewCoordinator this$0, int backgroundcolor) {
        this.this$0 = this$0;
        this.val$backgroundColor = backgroundcolor;
    }

    @Override
    public final void run(@NonNull FrameLayout rootLayout, @NonNull PdfPasswordView passwordView, @NonNull View secondaryView, @NonNull DocumentView documentView) {
        PdfFragmentViewCoordinator.CoordinatorViews views = this$0.views;
        if (views != null) {
            // The color is applied to the root layout that is current when the action runs, not
            // the one passed in.
            views.rootLayout.setBackgroundColor(this.val$backgroundColor);
            // The stored color is updated only when the views exist, so it always matches what the
            // root layout shows.
            this$0.backgroundColor = this.val$backgroundColor;
        }
    }
}
