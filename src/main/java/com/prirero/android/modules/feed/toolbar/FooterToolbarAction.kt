/*
 * Footer toolbar text style for actions: no side margins, and 14-size text in mid gray read from
 * the given context's resources.
 */
package com.prirero.android.modules.feed.toolbar

import android.content.Context

import com.prirero.android.R

class FooterToolbarAction(context: Context) : FooterToolbarText(context) {
    override val marginLeft = 0
    override val marginRight = 0
    override val textSize = context.resources.getDimension(R.dimen.textSize_14)
    override val textColor = context.resources.getColor(R.color.gray_mid)
}
