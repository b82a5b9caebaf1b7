// Stand-in for the PDF SDK's OnPreparePopupToolbarListener, which is not served: only the members the tree calls.
package com.pspdfkit.listeners;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.toolbar.popup.PdfTextSelectionPopupToolbar;

/** Called before the text selection popup toolbar is shown, so its items can be changed. */
public interface OnPreparePopupToolbarListener {
    void onPrepareTextSelectionPopupToolbar(@NonNull PdfTextSelectionPopupToolbar toolbar);
}
