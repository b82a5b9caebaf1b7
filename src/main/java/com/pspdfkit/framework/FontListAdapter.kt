/*
 * Shows fonts in a list, each name drawn in its own typeface, with a checkmark on the selected
 * font. The selection lives in the adapter's own selectedFont field. Tapping a row first reports
 * the font to the listener, then clears the old checkmark and sets the new one. The old checkmark
 * is hidden directly if its holder is on screen; otherwise its row is marked for rebinding.
 */
package com.pspdfkit.framework

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.pspdfkit.R
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView

/** Adapter for the font list. */
internal class FontListAdapter(
    context: Context,
    private val recyclerView: RecyclerView,
    private val fonts: List<Font>,
    private var selectedFont: Font,
    private val listener: FontPickerInspectorView.FontPickerListener
) : RecyclerView.Adapter<ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return FontViewHolder(inflater.inflate(R.layout.pspdf__view_inspector_font_list_item, parent, false))
    }

    override fun onBindViewHolder(_holder: ViewHolder, position: Int) {
        val holder = _holder as FontViewHolder
        val font = fonts[position]
        holder.textView.typeface = font.defaultTypeface
        holder.textView.text = font.name

        // Whether the checkmark shows depends only on equality with selectedFont. INVISIBLE rather
        // than GONE keeps the checkmark's space in the row.
        if (font == selectedFont) {
            holder.checkmark.visibility = View.VISIBLE
        } else {
            holder.checkmark.visibility = View.INVISIBLE
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener.onFontSelected(font)

                // This is the position of the previous selection. If that row's holder is on
                // screen, its checkmark is hidden at once. Otherwise notifyItemChanged makes the
                // row rebind later from the updated field.
                val selectedIndex = fonts.indexOf(selectedFont)

                (recyclerView.findViewHolderForAdapterPosition(selectedIndex) as? FontViewHolder)
                    ?.let { selectedFontHolder -> selectedFontHolder.checkmark.visibility = View.INVISIBLE }
                    ?: notifyItemChanged(selectedIndex)

                // Later rebinds compare against this field, so it must hold the new font before
                // any row is redrawn.
                selectedFont = font
                holder.checkmark.visibility = View.VISIBLE
            }
        })

        holder.itemView.tag = font
    }

    override fun getItemCount(): Int {
        return fonts.size
    }

    /** View holder for each item. */
    class FontViewHolder(root: View) : ViewHolder(root) {
        /**
         * findViewById can return null here, and !! then throws, so the item layout must contain
         * both ids.
         */
        val textView: TextView = root.findViewById(R.id.pspdf__font_view)!!
        val checkmark: View = root.findViewById(R.id.pspdf__font_checkmark)!!
    }
}
