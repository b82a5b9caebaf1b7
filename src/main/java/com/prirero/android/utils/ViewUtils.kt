package com.prirero.android.utils

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

/**
 * Small helpers for views.
 */
object ViewUtils {

    /**
     * Grows the touchable area of the view by extraSpace pixels on every side, through a
     * TouchDelegate on its parent. Runs after the parent's next layout, when the view's hit rect
     * is known. The parent keeps only one delegate, so this replaces any earlier one.
     */
    fun changeTouchableAreaOfView(view: View, extraSpace: Int) {
        // Only a View parent can hold a TouchDelegate, so a detached view keeps its normal touch
        // area.
        val parent = view.parent as? View ?: return
        parent.post {
            val touchableArea = Rect()
            view.getHitRect(touchableArea)
            // For example, hit rect left 10, top 20, right 50, bottom 60 with extraSpace 8 becomes
            // 2, 12, 58, 68.
            touchableArea.top -= extraSpace
            touchableArea.bottom += extraSpace
            touchableArea.left -= extraSpace
            touchableArea.right += extraSpace
            parent.touchDelegate = TouchDelegate(touchableArea, view)
        }
    }
}
