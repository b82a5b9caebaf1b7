/*
 * Reopens the controller's last active popup toolbar when run as an RxJava action.
 */
package com.pspdfkit.framework

import com.pspdfkit.ui.PopupToolbar
import com.pspdfkit.ui.toolbar.popup.PdfTextSelectionPopupToolbar
import io.reactivex.functions.Action

internal class ToolbarShowAgainAction constructor(private val controller: TextSelectionToolbarController) : Action {
    override fun run() {
        // Nothing happens when no toolbar is recorded as active.
        val previousToolbar = controller.activeToolbar ?: return
        // Text selection popup toolbars are shown for the selected text.
        if (previousToolbar is PdfTextSelectionPopupToolbar) {
            previousToolbar.showForSelectedText()
        } else {
            previousToolbar.showAgain()
        }
    }
}
