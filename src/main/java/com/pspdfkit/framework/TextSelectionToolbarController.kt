package com.pspdfkit.framework

import com.pspdfkit.R
import com.pspdfkit.listeners.OnPreparePopupToolbarListener
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.PopupToolbar
import com.pspdfkit.ui.toolbar.popup.PdfTextSelectionPopupToolbar
import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem
import io.reactivex.disposables.Disposable

/**
 * Owns two toolbars: a generic paste toolbar and an optional text selection toolbar. Drag events
 * hide and re-show the selection toolbar so it never covers the handles.
 */
internal class TextSelectionToolbarController(private val fragment: PdfFragment) : TextSelectionDragListener {

    /** Listener that will be notified about initialization of text selection toolbar and to that menu items can be added or removed.  */
    internal var popupToolbarListener: OnPreparePopupToolbarListener? = null

    val toolbar = PopupToolbar(fragment).apply {
        // Default menu content of popup toolbar.
        menuItems = listOf(PopupToolbarMenuItem(R.id.pspdf__text_selection_toolbar_item_paste_annotation, R.string.pspdf__paste))
    }

    /** Toolbar for editing text selection. Will be null if toolbar is disabled in configuration.  */
    internal var textSelectionToolbar = if (fragment.configuration.isTextSelectionPopupToolbarEnabled) {
        PdfTextSelectionPopupToolbar(fragment)
    } else {
        null
    }

    /** Last known pending drag action. Will be set by [onDragStatusChanged].  */
    private var dragStatus = DragStatus.NO_DRAG

    /** Last known open toolbar.  */
    internal var activeToolbar: PopupToolbar? = null

    internal var disposable: Disposable? = null

    /**
     * No-op when the selection toolbar is disabled in configuration. The listener runs before
     * showing, so its menu changes appear in the shown toolbar.
     */
    fun showTextSelectionToolbar(textSelectionSpecialModeHandler: TextSelectionModeHandler) {
        // Do not show toolbar if they are disabled.
        val toolbar = textSelectionToolbar ?: return

        toolbar.bindController(textSelectionSpecialModeHandler)

        // Notify listeners, that the toolbar is initialized, so they can change the content.
        popupToolbarListener?.onPrepareTextSelectionPopupToolbar(toolbar)

        // Dismisses whichever toolbar was open first, so only one popup toolbar is visible at a
        // time.
        activeToolbar?.dismiss()
        toolbar.showForSelectedText()
        activeToolbar = toolbar
    }

    /**
     * Only checks the paste toolbar; the text selection toolbar is not dismissed here. Returns
     * whether anything was dismissed.
     */
    fun dismissToolbarIfShowing(): Boolean {
        if (toolbar.isShowing) {
            toolbar.dismiss()
            activeToolbar = null
            return true
        }
        return false
    }

    /**
     * Dragging either handle hides the selection toolbar. Any other status re-shows it at the
     * current selection and resets the stored drag status.
     */
    override fun onDragStatusChanged(dragStatus: DragStatus) = when {
        textSelectionToolbar == null -> { /* do nothing. */
        }
        dragStatus == DragStatus.DRAGGING_LEFT -> {
            this.textSelectionToolbar?.dismiss()
            this.dragStatus = DragStatus.DRAGGING_LEFT
        }
        dragStatus == DragStatus.DRAGGING_RIGHT -> {
            this.textSelectionToolbar?.dismiss()
            this.dragStatus = DragStatus.DRAGGING_RIGHT
        }
        else -> {
            this.textSelectionToolbar?.showForSelectedText()
            this.dragStatus = DragStatus.NO_DRAG
        }
    }
}
