/*
 * Combines an EditText and an image button, inflated together from one layout, into a single
 * compound view. Button clicks go to the optional Callbacks listener, and a built-in text watcher
 * tints the button dark grey while the field holds text and mid grey while it is empty. Callers
 * add their own watchers and read or set text, hint and content descriptions through methods that
 * pass straight to the inner views.
 */
package com.prirero.android.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.prirero.android.R

class ActionEditTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

  private val layoutResource = R.layout.action_edit_text

  private lateinit var editText: EditText
  private lateinit var button: ImageView

  /**
   * May be null, and clicks are then dropped; the click handler reads it at click time, so it can
   * be set or changed at any point.
   */
  var listener: Callbacks? = null

  init {
    inflate(getContext(), layoutResource, this)
    editText = findViewById(R.id.edit_text)
    button = findViewById<ImageView>(R.id.button).apply {
      setOnClickListener(object : OnClickListener {
        override fun onClick(view: View?) {
          listener?.onButtonClick()
        }
      })
    }

    // Runs on every change, including ones made through setText, so the tint always follows the
    // current content.
    editText.addTextChangedListener(object : TextWatcher {

      override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}

      override fun afterTextChanged(text: Editable?) {
        // Null and zero length both count as empty; for example, "" gives gray_mid and "a" gives
        // gray_dark.
        if (text != null && text.length != 0) {
          button.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_dark), PorterDuff.Mode.SRC_ATOP)
        } else {
          button.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_mid), PorterDuff.Mode.SRC_ATOP)
        }
      }
    })
  }

  /**
   * Adds the watcher next to the tint watcher rather than replacing it.
   */
  fun addTextChangedListener(textWatcher: TextWatcher) {
    editText.addTextChangedListener(textWatcher)
  }

  /**
   * An empty field gives an empty string.
   */
  fun getText(): String? = editText.getText().toString()

  fun setButtonContentDescription(contentDescription: String) {
    button.setContentDescription(contentDescription)
  }

  /**
   * GONE means a disabled button takes no space, and clearing clickable also stops clicks from
   * reaching the listener.
   */
  fun setButtonEnabled(isEnabled: Boolean) {
    button.apply {
      setVisibility(if (isEnabled) View.VISIBLE else View.GONE)
      setClickable(isEnabled)
    }
  }

  fun setEditTextContentDescription(contentDescription: String) {
    editText.setContentDescription(contentDescription)
  }

  fun setHint(hint: String?) {
    editText.setHint(hint)
  }

  fun setText(text: String?) {
    editText.setText(text)
  }

  public interface Callbacks {
    /**
     * OnClick button action.
     */
    fun onButtonClick()
  }
}
