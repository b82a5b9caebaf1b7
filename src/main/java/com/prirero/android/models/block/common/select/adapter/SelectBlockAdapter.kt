/*
 * Shows a fixed list of SelectableContent entries as RecyclerView rows and reports a tapped entry
 * to the given listener. onCreateViewHolder inflates block_selectable_item, and the holder looks
 * up its image and text views once. onBindViewHolder then sets the icon, the title and the click
 * listener for the row at that position. The item count is the list size, and the list is never
 * changed here.
 */
package com.prirero.android.models.block.common.select.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.RecyclerView

import com.nostra13.universalimageloader.core.ImageLoader
import com.prirero.android.R
import com.prirero.android.models.block.common.select.SelectBlockCreator
import com.prirero.android.models.block.common.select.data.SelectableContent

class SelectBlockAdapter(private val selectableItemList: List<SelectableContent>,
                         private val selectableBlockItemListener: SelectBlockCreator.SelectBlockItemListener)
    : RecyclerView.Adapter<SelectBlockAdapter.SelectBlockItemViewHolder>() {

    override fun getItemCount() = selectableItemList.size

    @VisibleForTesting
    fun loadOrHideImage(imageUri: String, imageView: ImageView) {
        // An empty URI hides the image with GONE so it takes no space; the else branch sets
        // VISIBLE again because a recycled holder may have been hidden for an earlier row.
        if (imageUri.isEmpty()) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            ImageLoader.getInstance().displayImage(imageUri, imageView)
        }
    }

    @VisibleForTesting
    fun loadText(label: String, textView: TextView) {
        textView.text = label
    }

    @VisibleForTesting
    fun setOnClickListener(selectBlockItemViewHolder: SelectBlockItemViewHolder, position: Int) {
        // The item is captured when the row is bound, so a click reports that item; each bind
        // replaces the previous listener.
        val selectableItem: SelectableContent = selectableItemList[position]
        selectBlockItemViewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                selectableBlockItemListener.onSelectBlockItemSelected(selectableItem)
            }
        })
    }

    override fun onBindViewHolder(selectBlockItemViewHolder: SelectBlockItemViewHolder, position: Int) {
        val content: SelectableContent = selectableItemList[position]

        loadOrHideImage(content.iconUrl, selectBlockItemViewHolder.selectableBlockImageView)
        loadText(content.title, selectBlockItemViewHolder.selectableBlockTextView)
        setOnClickListener(selectBlockItemViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectBlockItemViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.block_selectable_item, parent, false)
        return SelectBlockItemViewHolder(view)
    }

    class SelectBlockItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val selectableBlockImageView: ImageView = itemView.findViewById<View>(R.id.selectableBlockImageView) as ImageView
        val selectableBlockTextView: TextView = itemView.findViewById<View>(R.id.selectableBlockTextView) as TextView
    }
}
