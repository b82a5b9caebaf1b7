package com.pspdfkit.listeners;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.toolbar.popup.PdfTextSelectionPopupToolbar;

/**
 * Listener used for capturing callbacks if the text selection popup toolbar is about to be shown.
 */
interface OnTextSelectionPopupToolbarShowListener {

    /**
     * Called before the text selection popup toolbar is shown.
     *
     * @param textSelectionPopupToolbar The popup toolbar that is about to be shown.
     *
     * @return `true` if the callback consumed this event and no further action should be done by the library, `false` if the default behavior
     * should be performed.
     */
    boolean onBeforeTextSelectionPopulToolbarIsShown(@NonNull PdfTextSelectionPopupToolbar textSelectionPopupToolbar);

}
