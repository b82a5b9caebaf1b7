package com.pspdfkit.framework

import android.graphics.PointF
import com.pspdfkit.R
import com.pspdfkit.ui.PopupToolbar
import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem

/**
 * Click listener for popup toolbar that will be shown to paste an annotation.
 */
internal class PastePopupItemClickListener constructor(
    private val controller: TextSelectionToolbarController,
    private val annotationSource: AnnotationSource,
    private val x: Float,
    private val y: Float,
    private val pageIndex: Int
) : PopupToolbar.OnPopupToolbarItemClickedListener {
    /**
     * Always returns true, so the click counts as consumed even for other item ids.
     */
    override fun onItemClicked(popupToolbarMenuItem: PopupToolbarMenuItem): Boolean {
        if (popupToolbarMenuItem.id == R.id.pspdf__text_selection_toolbar_item_paste_annotation) {
            // Paste the pending annotation.
            if (annotationSource.hasPendingAnnotations()) {
                // Nothing is pasted unless an annotation is pending. The result is subscribed
                // without handlers, so errors are not handled here.
                annotationSource.getAnnotationAt(pageIndex, PointF(x, y)).subscribe()
            }

            // And dismiss the toolbar.
            controller.toolbar.dismiss()
        }
        return true
    }
}
