package com.pspdfkit.framework

import android.graphics.Paint
import android.graphics.Rect

/**
 * Utility class for calculating the size a given string of text takes up.
 */
internal object TextFitter {

    /**
     * The array must stay sorted in ascending order, because the binary search below relies on
     * that order.
     */
    private val FONT_SIZES = floatArrayOf(2f, 4f, 6f, 8f, 9f, 10f, 12f, 14f, 18f, 20f, 25f, 30f, 35f, 40f, 45f, 50f, 55f, 60f, 70f, 80f, 90f, 100f,
            110f, 120f, 130f, 144f)

    /**
     * Finds the largest possible text size that will still make the text fit into the given pixel bounds.
     *
     * @param text the text to fit
     */
    fun findLargestFittingFontSize(text: String, textPaint: Paint, width: Float, height: Float): Float {
        // An empty or negative area fits nothing, so 0 is returned instead of an entry from the
        // table.
        if (width <= 0 || height <= 0) {
            return 0f
        }

        val textBounds = Rect()

        // Perform a binary search to find the largest font size for which both width and height are still larger than the text bounds.
        var left = 0
        var right = FONT_SIZES.size - 1

        // Return the smallest font size by default if the text is too large for the bounds.
        var largestFittingFontSize = 0

        // The search assumes fitting is monotonic, so if a size fits, all smaller ones fit too. It
        // needs about five measurements for 26 entries.
        while (left <= right) {
            val mid = (left + right) / 2
            val testFontSize = FONT_SIZES[mid]

            textPaint.textSize = testFontSize
            textPaint.getTextBounds(text, 0, text.length, textBounds)
            val textWidth = textBounds.width()
            val textHeight = textBounds.height()

            // A size only fits when it is strictly smaller in both directions; touching either
            // edge counts as too large.
            if (textWidth >= width || textHeight >= height) {
                right = mid - 1
            } else {
                largestFittingFontSize = mid
                left = mid + 1
            }
        }

        return FONT_SIZES[largestFittingFontSize]
    }
}
