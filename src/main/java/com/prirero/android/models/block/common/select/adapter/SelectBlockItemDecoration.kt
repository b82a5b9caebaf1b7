package com.prirero.android.models.block.common.select.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.prirero.android.R

/**
 * Draws a thin divider under every item of the select block's bottom sheet list except the last,
 * and leaves room for it below each item.
 */
class SelectBlockItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val dividerHeight: Int = context.resources.getDimensionPixelSize(R.dimen.select_block_divider_height)

    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.select_block_divider)
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // NO_POSITION (-1) falls outside 0 until lastPosition, so a view without a position gets
        // no room.
        val position = parent.getChildAdapterPosition(view)
        // With 3 items lastPosition is 2, so only items 0 and 1 get a divider.
        val lastPosition = state.itemCount - 1
        // No divider (and no extra room) after the last item.
        outRect.set(0, 0, 0, if (position in 0 until lastPosition) dividerHeight else 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        val lastPosition = state.itemCount - 1

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // Skips views without a position and the last item, matching getItemOffsets.
            if (position == RecyclerView.NO_POSITION || position >= lastPosition) {
                continue
            }
            // Adding translationY keeps the divider under the item while it moves.
            val top = child.bottom.toFloat() + child.translationY
            canvas.drawRect(left, top, right, top + dividerHeight, paint)
        }
    }
}
