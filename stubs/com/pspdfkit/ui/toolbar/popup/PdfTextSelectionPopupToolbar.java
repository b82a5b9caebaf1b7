// Stand-in for the PDF SDK's PdfTextSelectionPopupToolbar, which is not served: only the members the tree calls.
package com.pspdfkit.ui.toolbar.popup;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PopupToolbar;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;

/** Popup toolbar of the text selection, shown over the selected text. */
public class PdfTextSelectionPopupToolbar extends PopupToolbar {

    @Nullable private TextSelectionController controller;

    public PdfTextSelectionPopupToolbar(@NonNull PdfFragment fragment) {
        super(fragment);
    }

    public void bindController(@NonNull TextSelectionController controller) {
        this.controller = controller;
    }

    public void unbindController() {
        controller = null;
    }

    @Nullable
    public TextSelectionController getController() {
        return controller;
    }

    /** Shows the toolbar for the current selection (at the top centre of the document view in the stand-in). */
    public void showForSelectedText() {
        if (controller == null) {
            return;
        }
        View view = fragment.getView();
        if (view != null) {
            show(view.getWidth() / 2, 0);
        }
    }
}
