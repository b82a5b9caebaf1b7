/*
 * A view action that sets a background color on the coordinator's root layout and stores that
 * color on the coordinator. It reads the coordinator's views at run time. When those views are
 * null, neither the layout nor the stored color changes.
 */
package com.pspdfkit.framework;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.PdfPasswordView;

public final class SetBackgroundColorAction implements PdfFragmentViewCoordinator.ViewAction {
    final PdfFragmentViewCoordinator coordinator;
    /**
     * A color int, applied as is through setBackgroundColor.
     */
    final int backgroundColor;

    public SetBackgroundColorAction(PdfFragmentViewCoordinator coordinator, int backgroundColor) {
        this.coordinator = coordinator;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public final void run(@NonNull FrameLayout rootLayout, @NonNull PdfPasswordView passwordView, @NonNull View secondaryView, @NonNull DocumentView documentView) {
        PdfFragmentViewCoordinator.CoordinatorViews views = coordinator.views;
        if (views != null) {
            // The color is applied to the root layout that is current when the action runs, not
            // the one passed in.
            views.rootLayout.setBackgroundColor(this.backgroundColor);
            // The stored color is updated only when the views exist, so it always matches what the
            // root layout shows.
            coordinator.backgroundColor = this.backgroundColor;
        }
    }
}
