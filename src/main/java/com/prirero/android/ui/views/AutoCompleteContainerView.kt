/*
 * Pairs an AutoCompleteTextView with a LinearLayout container, both inflated from one layout.
 * Calls about input, suggestions and listeners are passed straight to the autocomplete. The
 * container methods let callers add, remove or hide child views shown beside it. The autocomplete
 * is also exposed with a private setter, so callers can reach it directly but cannot replace it.
 */
package com.prirero.android.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListAdapter
import com.prirero.android.R

class AutoCompleteContainerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

  private val layoutResource = R.layout.autocomplete_container

  private lateinit var container: LinearLayout

  var autocomplete: AutoCompleteTextView
    private set

  init {
    inflate(getContext(), layoutResource, this)
    autocomplete = findViewById(R.id.autocomplete)
    container = findViewById(R.id.container)
  }

  /**
   * Index follows LinearLayout.addView: -1 appends at the end, and a larger index than the child
   * count throws.
   */
  fun addViewToContainer(view: View?, index: Int) {
    container.addView(view, index)
  }

  fun getAdapter(): ListAdapter? = autocomplete.getAdapter()

  fun getText(): String? = autocomplete.getText().toString()

  fun removeAllContainerViews() {
    container.removeAllViews()
  }

  fun removeViewFromContainer(view: View?) {
    container.removeView(view)
  }

  fun setAdapter(adapter: ArrayAdapter<*>?) {
    autocomplete.setAdapter(adapter)
  }

  fun setContainerVisibility(visibility: Int) {
    container.setVisibility(visibility)
  }

  /**
   * Only the autocomplete changes state, while the frame's own enabled flag and the container stay
   * as they were.
   */
  public override fun setEnabled(enabled: Boolean) {
    autocomplete.setEnabled(enabled)
  }

  fun setHint(hint: String?) {
    autocomplete.setHint(hint)
  }

  /**
   * The listener is set on the autocomplete, so focus changes on the wrapping frame are not
   * reported.
   */
  public override fun setOnFocusChangeListener(onFocusChangeListener: View.OnFocusChangeListener) {
    autocomplete.setOnFocusChangeListener(onFocusChangeListener)
  }

  fun setOnItemClickListener(onItemClickListener: AdapterView.OnItemClickListener) {
    autocomplete.setOnItemClickListener(onItemClickListener)
  }

  fun setText(text: String?) {
    autocomplete.setText(text)
  }

  /**
   * The number of characters that must be typed before suggestions drop down.
   */
  fun setThreshold(threshold: Int) {
    autocomplete.setThreshold(threshold)
  }

  fun showDropDown() {
    autocomplete.showDropDown()
  }
}
