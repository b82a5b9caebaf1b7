/*
 * Shows component licenses as list rows labelled with each component's project name, and passes
 * row taps to an optional listener. onCreateViewHolder inflates a row and wraps it in a holder
 * that caches the title view. onBindViewHolder then fills that title and attaches a fresh click
 * handler on every bind.
 */
package com.prirero.android.attributions.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prirero.android.R
import com.prirero.android.adapters.recyclerviews.RecyclerModelAdapter
import com.prirero.android.attributions.data.Component
import com.prirero.android.attributions.data.ComponentLicense

class OpenSourceRecyclerAdapter(
    val items: List<ComponentLicense>,
    val openSourceAdapterListener: OpenSourceAdapterListener?
) :
    RecyclerView.Adapter<OpenSourceRecyclerAdapter.OpenSourceViewHolder>() {

    /**
     * Looks up the title view once per inflated row, so each rebind reuses it instead of searching
     * the view tree again.
     */
    inner class OpenSourceViewHolder(view: View) : RecyclerModelAdapter.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(openSourceViewHolder: OpenSourceViewHolder, position: Int) {
        openSourceViewHolder.title.text = items[position].component.projectName
        // The handler is replaced on every bind, so a recycled row reports the item it shows now.
        // Position is captured at bind time, and a null listener makes the tap do nothing.
        openSourceViewHolder.itemView.setOnClickListener {
            openSourceAdapterListener?.onClick(items[position].component, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OpenSourceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_open_source, parent, false)
        return OpenSourceViewHolder(view)
    }

    interface OpenSourceAdapterListener {
        fun onClick(item: Component, position: Int)
    }
}
