/*
 * Displays an avatar image, a name, a description, a divider and an overflow icon, all inflated
 * from one layout. Setters write straight into those views. setOverflowMenu shows the overflow
 * icon and wires it to open a given PopupMenu, and setOverflowVisibility can hide it again
 * afterwards. The avatar and overflow views are exposed for callers that work on them directly.
 */
package com.prirero.android.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import com.prirero.android.R

class PrireRoConversationPersonLayout @JvmOverloads  constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

  private val layoutResource = R.layout.person_layout

  private val avatar: ImageView
  private val name: TextView
  private val description: TextView
  private val dividerView: View
  private val overflow: ImageView

  init {
    FrameLayout.inflate(context, layoutResource, this)
    avatar = findViewById(R.id.avatar)
    name = findViewById(R.id.name)
    description = findViewById(R.id.description)
    dividerView = findViewById(R.id.divider)
    overflow = findViewById(R.id.overflow)
  }

  fun getAvatarImageView(): ImageView = avatar

  fun getOverflowView(): ImageView = overflow

  fun setAvatar(avatar: Bitmap) {
    this.avatar.setImageBitmap(avatar)
  }

  fun setDescription(description: String) {
    this.description.setText(description)
  }

  fun setDividerVisibility(visible: Boolean) {
    // INVISIBLE hides the divider but keeps its space, so the layout does not shift.
    dividerView.setVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
  }

  fun setName(name: String) {
    this.name.setText(name)
  }

  /**
   * Each call replaces the previous click listener, so only the latest menu opens.
   */
  fun setOverflowMenu(popupMenu: PopupMenu) {
    overflow.apply {
      setVisibility(View.VISIBLE)
      setOnClickListener(object : OnClickListener {
        override fun onClick(v: View?) {
          popupMenu.show()
        }
      })
    }
  }

  /**
   * Hiding keeps the icon's space and leaves any click listener set by setOverflowMenu in place.
   */
  fun setOverflowVisibility(visible: Boolean) {
    overflow.setVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
  }

}
