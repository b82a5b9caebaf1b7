/*
 * Turns a select block into a tappable field that opens a bottom-sheet list of choices. Setup
 * writes the block's placeholder into the view holder, then subscribes to debounced clicks on the
 * block view. Each click builds a fresh sheet from the block content's list title and items.
 * Picking an item stores its id as the block's input value, shows its title in the block and
 * dismisses the sheet. The bottomSheetDialog field links the sheet that was shown to the listener
 * that closes it.
 */
package com.prirero.android.models.block.common.select

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jakewharton.rxbinding2.view.RxView
import com.prirero.android.R
import com.prirero.android.PrireRoApplication
import com.prirero.android.models.block.BlockCreator
import com.prirero.android.models.block.NewBlockCreator
import com.prirero.android.models.block.common.select.adapter.SelectBlockAdapter
import com.prirero.android.models.block.common.select.adapter.SelectBlockItemDecoration
import com.prirero.android.models.block.common.select.data.SelectContent
import com.prirero.android.models.block.common.select.data.SelectableContent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class SelectBlockCreator : NewBlockCreator<SelectContent, SelectBlockCreator.SelectBlockViewHolder>() {

    /**
     * Set only by showBottomListSheet, so selecting an item before any sheet was shown throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bottomSheetDialog: BottomSheetDialog
    /**
     * Holds the click subscription made in setupListeners and is uninitialized until setupActions
     * runs.
     */
    lateinit var blockClickDisposable: Disposable

    override fun setupBlockView(): SelectBlockCreator {
        super.setupBlockView()

        setupViewHolder()

        return this
    }

    override fun setupActions(): SelectBlockCreator {
        setupListeners()

        return this
    }

    /**
     * No theming is applied; the builder chain just continues.
     */
    override fun themeBlockView(): SelectBlockCreator {

        return this
    }

    /**
     * The safe calls mean a missing window or container view keeps the default sheet background
     * instead of failing.
     */
    @VisibleForTesting
    fun createBottomSheetDialog(activity: Activity): BottomSheetDialog {
        val bottomSheetDialog = BottomSheetDialog(activity)
        bottomSheetDialog.setContentView(R.layout.block_select_list)

        bottomSheetDialog.window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.setBackgroundResource(R.drawable.shape_block_select)

        return bottomSheetDialog
    }

    @VisibleForTesting
    fun getCurrentActivity(): Activity? {
        return PrireRoApplication.getInstance().currentActivity
    }

    /**
     * Each call returns a new listener that reads viewHolder and bottomSheetDialog when an item is
     * picked, not when the listener is created.
     */
    @VisibleForTesting
    fun initSelectBlockItemListener(): SelectBlockItemListener {
        return object : SelectBlockItemListener {
            override fun onSelectBlockItemSelected(selectableContent: SelectableContent) {
                viewHolder.selectableIdContent = selectableContent.id
                updateBlockText(selectableContent.title)
                // dismiss() is called on the most recently shown sheet, since showBottomListSheet
                // stores each new dialog in the field.
                bottomSheetDialog.dismiss()
            }
        }
    }

    @VisibleForTesting
    fun onBlockClicked() {
        showBottomListSheet(blockContent.listTitle, blockContent.items)
    }

    @VisibleForTesting
    fun setupListeners() {
        // With 500 ms debounce, a burst of taps opens a single sheet, 500 ms after the last tap.
        // Debounce emits on a background scheduler, so observeOn returns to the main thread before
        // views are touched.
        blockClickDisposable = RxView
                .clicks(blockView)
                .debounce(DEBOUNCE_TIME_IN_MILLIS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onBlockClicked() }
    }

    @VisibleForTesting
    fun setupViewHolder() {
        // The placeholder stays until an item is chosen, while selectableIdContent stays empty.
        viewHolder.selectBlockText.text = blockContent.placeHolder
    }

    @VisibleForTesting
    fun showBottomListSheet(title: String, items: List<SelectableContent>) {
        // With no current activity nothing is shown, and the bottomSheetDialog field keeps its
        // earlier value.
        val activity = getCurrentActivity()

        activity?.let {
            val bottomSheetDialog = createBottomSheetDialog(activity)

            bottomSheetDialog
            .withTitle(title)
            .withItems(
                    items,
                    initSelectBlockItemListener())

            // Stored before show so the item listener dismisses this sheet and not an earlier one.
            this@SelectBlockCreator.bottomSheetDialog = bottomSheetDialog
            bottomSheetDialog.show()
        }
    }

    @VisibleForTesting
    fun updateBlockText(text: String) {
        viewHolder.selectBlockText.text = text
    }

    @VisibleForTesting
    fun BottomSheetDialog.withItems(selectableItems: List<SelectableContent>, selectBlockItemListener: SelectBlockItemListener): BottomSheetDialog {
        // Without a current activity the list stays empty. Otherwise that activity is the context
        // for the item decoration and the layout manager.
        getCurrentActivity()?.let {
            val recyclerView = findViewById<RecyclerView>(R.id.selectableBlockListRecyclerView)
            val blockSelectAdapter = SelectBlockAdapter(selectableItems, selectBlockItemListener)

            recyclerView?.addItemDecoration(SelectBlockItemDecoration(it))
            recyclerView?.adapter = blockSelectAdapter
            recyclerView?.layoutManager = LinearLayoutManager(it).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        }

        return this
    }

    @VisibleForTesting
    fun BottomSheetDialog.withTitle(title: String): BottomSheetDialog {
        // If the layout has no title view, the sheet is shown untitled.
        findViewById<TextView>(R.id.selectableBlockListTitle)?.text = title

        return this
    }

    class SelectBlockViewHolder(blockView: ViewGroup) : BlockCreator.BlockViewHolder(blockView) {
        val selectBlockText: TextView = blockView.findViewById(R.id.selectBlockText)

        /**
         * Starts empty, so getInputValue returns "" until the user picks an item.
         */
        var selectableIdContent = ""

        override fun getInputValue(): Any {
            return selectableIdContent
        }
    }

    interface SelectBlockItemListener {
        fun onSelectBlockItemSelected(selectableContent: SelectableContent)
    }

    companion object {
        const val DEBOUNCE_TIME_IN_MILLIS = 500L
    }
}
