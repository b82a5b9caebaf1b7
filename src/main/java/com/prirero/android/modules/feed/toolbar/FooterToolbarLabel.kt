/*
 * Footer toolbar text style for labels: no side margins and 12-size dark gray text, the same
 * values as the FooterToolbarText defaults.
 */
package com.prirero.android.modules.feed.toolbar

import android.content.Context

import com.prirero.android.R

class FooterToolbarLabel(context: Context) : FooterToolbarText(context) {
    override val marginLeft = 0
    override val marginRight = 0
    override val textSize = context.resources.getDimension(R.dimen.textSize_12)
    override val textColor = context.resources.getColor(R.color.gray_dark)
}
