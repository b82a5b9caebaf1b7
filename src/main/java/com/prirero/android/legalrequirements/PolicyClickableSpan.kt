/*
 * Styles a clickable text span as bold, dark grey and not underlined; the click action is supplied
 * by overriding onClick, as PrireRoPolicyCreator does for its policy links.
 */
package com.prirero.android.legalrequirements

import android.graphics.Color
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

open class PolicyClickableSpan : ClickableSpan() {

	override fun onClick(widget: View?) {
		TODO("not implemented")
	}

	override fun updateDrawState(ds: TextPaint?) {
		ds?.run {
			color = Color.parseColor("#FF4A4A4A")
			isUnderlineText = false
			typeface = Typeface.DEFAULT_BOLD
		}
	}
}
