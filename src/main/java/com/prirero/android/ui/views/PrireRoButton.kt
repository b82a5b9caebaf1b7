/*
 * Builds a button-like row from a layout, made of a text, an optional icon and a divider. The look
 * comes first from the PrireRoButton XML attributes and later from setters. Each colour field
 * starts at a resource default, is overwritten in init from the attributes, and is then applied to
 * its view, while each setter updates both the field and its view. An icon resource of 0 means no
 * icon and hides the icon view.
 */
package com.prirero.android.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.prirero.android.R

class PrireRoButton @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

  private val layoutResource = R.layout.button

  private val textView: TextView
  private val iconView: ImageView
  private val dividerView: View

  private var text: String? = null
  private var textColor = getContext().resources.getColor(R.color.text_primary)

  /**
   * 0 stands for no icon, both from XML and from setIconRes.
   */
  private @DrawableRes var iconRes = 0
  private var iconColor = getContext().resources.getColor(R.color.gray_dark)

  private var dividerColor = getContext().resources.getColor(R.color.gray_light)

  init {

    FrameLayout.inflate(context, layoutResource, this)
    textView = findViewById(R.id.text)
    iconView = findViewById(R.id.icon)
    dividerView = findViewById(R.id.divider)

    // update attributes from xml attrs
    val a = context.theme.obtainStyledAttributes(attrs, R.styleable.PrireRoButton, 0, 0)
    // The try/finally recycles the TypedArray even if one of the reads throws.
    try {
      // The indexes must match the attribute order in R.styleable.PrireRoButton: 0 icon, 1 icon
      // colour, 2 divider colour, 3 text, 4 text colour.
      text = a.getString(3)
      // A missing icon attribute gives 0, which hides the icon below.
      iconRes = a.getResourceId(0, 0)
      textColor = a.getColor(4, context.resources.getColor(R.color.text_primary))
      iconColor = a.getColor(1, context.resources.getColor(R.color.gray_dark))
      dividerColor = a.getColor(2, context.resources.getColor(R.color.gray_light))
    } finally {
      a.recycle()
    }

    // set content
    textView.setText(text)
    textView.setTextColor(textColor)
    // A tint is only applied here when XML gives an icon.
    if (iconRes != 0) {
      iconView.setVisibility(View.VISIBLE)
      iconView.setImageResource(iconRes)
      iconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
    } else {
      iconView.setVisibility(View.GONE)
    }
    // The divider is always coloured, whether or not the attribute was set.
    dividerView.setBackgroundColor(dividerColor)
  }

  fun setDividerColor(color: Int) {
    dividerColor = color
    dividerView.setBackgroundColor(dividerColor)
  }

  fun setIconColor(color: Int) {
    iconColor = color
    iconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
  }

  /**
   * Sets no tint itself, so the icon keeps whatever colour filter the view already has, if any.
   */
  fun setIconRes(@DrawableRes iconRes: Int) {
    this.iconRes = iconRes
    if (iconRes != 0) {
      iconView.setVisibility(View.VISIBLE)
      iconView.setImageResource(iconRes)
    } else {
      iconView.setVisibility(View.GONE)
    }
  }

  /**
   * Unlike the XML text, which may be null, this takes a non-null string.
   */
  fun setText(text: String) {
    this.text = text
    textView.setText(text)
  }

  fun setTextColor(color: Int) {
    textColor = color
    textView.setTextColor(textColor)
  }
}
