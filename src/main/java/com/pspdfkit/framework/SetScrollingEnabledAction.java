/*
 * A view action that holds one scrolling flag and sets it on the document view when the
 * coordinator runs it with its views.
 */
package com.pspdfkit.framework;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.PdfPasswordView;

public final class SetScrollingEnabledAction implements PdfFragmentViewCoordinator.ViewAction {
    final PdfFragmentViewCoordinator coordinator;
    /**
     * Captured at construction, so a later run applies the value the action was created with.
     */
    final boolean scrollingEnabled;

    public SetScrollingEnabledAction(PdfFragmentViewCoordinator coordinator, boolean scrollingEnabled) {
        this.coordinator = coordinator;
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    public final void run(@NonNull FrameLayout rootLayout, @NonNull PdfPasswordView passwordView, @NonNull View secondaryView, @NonNull DocumentView documentView) {
        // Applies the captured scrolling flag to the document view once the views are ready.
        documentView.setScrollingEnabled(this.scrollingEnabled);
    }
}
