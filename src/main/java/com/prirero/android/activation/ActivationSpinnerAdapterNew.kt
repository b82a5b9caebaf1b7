package com.prirero.android.activation

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.models.ActivationInfo

/**
 * Spinner adapter for the select fields of an activation form. Each row shows the value's text,
 * translated like the other activation labels; getItem gives the value, whose identifier is what
 * the form sends.
 */
class ActivationSpinnerAdapterNew(
    context: Context,
    values: List<ActivationInfo.Value>
) : ArrayAdapter<ActivationInfo.Value>(context, android.R.layout.simple_spinner_item, values) {

    /**
     * The closed spinner and its open list use different platform layouts; this sets the one for
     * the open list.
     */
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The base adapter has already written the item's toString into the row, so bindText must
        // run after it.
        val view = super.getView(position, convertView, parent)
        bindText(view, position)
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent)
        bindText(view, position)
        return view
    }

    /**
     * ArrayAdapter would show the value's toString, so the row text is replaced with its label.
     */
    private fun bindText(view: View, position: Int) {
        // Both platform layouts are TextViews. The check keeps a non-text row from throwing.
        if (view is TextView) {
            // A missing item or text shows an empty row rather than the word null.
            view.text = getItem(position)?.text?.let { ActivationHelper.translateBranding(it) } ?: ""
        }
    }
}
