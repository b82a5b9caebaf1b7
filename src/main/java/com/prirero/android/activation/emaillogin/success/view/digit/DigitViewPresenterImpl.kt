/*
 * Turns each change of the hidden text into a redraw of the boxes, followed by at most one
 * listener callback.
 */
package com.prirero.android.activation.emaillogin.success.view.digit

import androidx.annotation.VisibleForTesting

class DigitViewPresenterImpl(
        private val view: DigitViewContract.DigitViewUi,
        private val digitViewListener: DigitViewContract.DigitViewListener
) : DigitViewContract.DigitViewPresenter {

    override fun digitsUpdated(digits: CharSequence?) {
        view.showDigits(digits ?: "")
        validateDigitsEventually(digits)
    }

    @VisibleForTesting
    fun validateDigitsEventually(digit: CharSequence?) {
        // Null or empty text, for example after clearAllDigits, is still redrawn but sends no
        // callback.
        if (digit == null || digit.isEmpty()) {
            return
        }
        // With six boxes, "12345" reports onDigitsChange and "123456" reports onDigitsComplete.
        if (digit.length == view.requiredDigitsNumber) {
            digitViewListener.onDigitsComplete(digit)
        } else {
            digitViewListener.onDigitsChange(digit)
        }
    }

}
