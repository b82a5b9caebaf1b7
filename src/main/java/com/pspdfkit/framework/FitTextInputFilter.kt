/*
 * Trims text typed or pasted into a TextView so the result still fits the view's padded area. A
 * single-line view drops trailing inserted characters until the measured text is narrower than the
 * padded width. A multi-line view lays out the candidate text with the view's own layout settings
 * and drops characters while it still fits.
 */
package com.pspdfkit.framework

import android.graphics.Rect
import android.text.DynamicLayout
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.TextView

internal class FitTextInputFilter constructor(private val textView: TextView) : InputFilter {
    private val textBounds = Rect()

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val sourceChars = source.subSequence(start, end)
        var newChars = sourceChars

        if (textView.maxLines == 1) {
            val maxWidth = textView.width - textView.paddingLeft - textView.paddingRight

            while (newChars.isNotEmpty()) {
                val newStr = dest.replaceRange(dstart, dend, newChars).toString()
                textView.paint.getTextBounds(newStr, 0, newStr.length, textBounds)

                // The check is strict: with maxWidth 100, bounds exactly 100 wide still lose a
                // character.
                if (textBounds.width() < maxWidth) {
                    break
                }
                newChars = newChars.dropLast(1)
            }
        } else {
            val maxHeight = textView.height - textView.paddingBottom - textView.paddingTop

            val dynamicLayout = SpannableStringBuilder(dest.replaceRange(dstart, dend, newChars))
            // Without a layout the input is accepted unchanged.
            val textViewLayout = textView.layout ?: return null

            val layout = DynamicLayout(dynamicLayout, textView.paint, textViewLayout.width,
                textViewLayout.alignment, textViewLayout.spacingMultiplier, textViewLayout.spacingAdd, false)

            // Trimming stops once the text lays out on one line or is shorter than maxHeight.
            while (newChars.isNotEmpty() && layout.lineCount != 1 && layout.height >= maxHeight) {
                newChars = newChars.dropLast(1)
                dynamicLayout.replace(0, dynamicLayout.length, dest.replaceRange(dstart, dend, newChars))
            }
        }

        // Null accepts the source unchanged, while a shorter prefix replaces it.
        return if (newChars == sourceChars) null else newChars
    }
}
