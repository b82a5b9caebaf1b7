/*
 * Holds footer toolbar text styling: side margins, a text size and colour read from context
 * resources at construction, two parent-padding flags and a label style, all open for subclasses
 * to override.
 */
package com.prirero.android.modules.feed.toolbar

import android.content.Context

import com.prirero.android.R

open class FooterToolbarText(val context: Context) {
    open val marginLeft = 0
    open val marginRight = 0
    open val textSize = context.resources.getDimension(R.dimen.textSize_12)
    open val textColor = context.resources.getColor(R.color.gray_dark)
    open var removeLeftParentPadding = false
    open var removeRightParentPadding = false
    open val labelStyle = 0

}
