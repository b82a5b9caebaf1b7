/*
 * Ties DigitView, its presenter and an outside listener together: the view forwards raw text to
 * DigitViewPresenter, which reports progress through DigitViewListener and redraws through
 * DigitViewUi.
 */
package com.prirero.android.activation.emaillogin.success.view.digit

import android.view.View

interface DigitViewContract {

    interface DigitViewListener {
        fun onDigitsChange(digits: CharSequence)
        fun onDigitsComplete(digits: CharSequence)
    }

    interface DigitViewUi {
        val requiredDigitsNumber: Int
        val layout: View
        fun showDigits(digits: CharSequence)
        fun clearAllDigits()
        fun showError()
        fun clearError()
        fun showNumericSoftKeyboard()
    }

    interface DigitViewPresenter {
        fun digitsUpdated(digits: CharSequence?)
    }
}
