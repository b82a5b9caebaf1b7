/*
 * Shows a six-box code entry in which typing goes into a hidden text field. Each change of that
 * field is passed to DigitViewPresenterImpl, which calls back into showDigits to spread the
 * characters over the boxes and then tells the listener whether the code is partial or complete.
 * The boxes and the hidden field are synthetic views read through containerView, so the inflated
 * layout must exist before they are accessed.
 */
package com.prirero.android.activation.emaillogin.success.view.digit

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import com.prirero.android.R
import com.prirero.android.helpers.DeviceHelper
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.digit_layout.*

class DigitView(
        private val context: Context,
        digitViewListener: DigitViewContract.DigitViewListener
) : DigitViewContract.DigitViewUi, LayoutContainer {

    // Declared first because the synthetic lookups in allDigits read it through containerView
    // while the object is still being constructed.
    private val digitLayout: View = LayoutInflater.from(context).inflate(R.layout.digit_layout, null)

    override val containerView: View?
        get() = digitLayout

    // List order fixes the box positions 0 to 5, and the list size (6) is what
    // requiredDigitsNumber reports.
    private val allDigits = listOf(
            digit0,
            digit1,
            digit2,
            digit3,
            digit4,
            digit5
    )

    private val presenter: DigitViewContract.DigitViewPresenter

    override val layout: View
        get() = digitLayout

    override val requiredDigitsNumber: Int
        get() = allDigits.size

    // Runs after allDigits is set, which is needed because any text change immediately leads to
    // showDigits indexing into it.
    init {
        this.presenter = DigitViewPresenterImpl(this, digitViewListener)
        initListeners()
    }

    private fun initListeners() {
        digitLayout.setOnClickListener {
            showNumericSoftKeyboard()
        }
        hiddenDigitText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // left blank
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.digitsUpdated(s)
            }

            override fun afterTextChanged(s: Editable?) {
                // left blank
            }
        })
    }

    override fun clearAllDigits() {
        allDigits.forEach {
            it.setText("")
        }
        // Clearing the hidden field also fires onTextChanged, which sends an empty string through
        // the presenter: the boxes are redrawn empty and no listener callback is made.
        hiddenDigitText.setText("")
    }

    override fun clearError() {
        val digitBoxDrawable = context.getDrawable(R.drawable.digit_box)
        allDigits.forEach {
            it.background = digitBoxDrawable
        }
    }

    override fun showDigits(digits: CharSequence) {
        var digitViewIndex = 0
        digits.forEach { digit ->
            allDigits[digitViewIndex].setText(digit.toString())
            digitViewIndex++
        }
        // For "123", boxes 0 to 2 get digits, remaining is 3, and takeLast(3) blanks boxes 3 to 5
        // so deleted characters disappear.
        val remainingDigits = requiredDigitsNumber - digits.length
        allDigits.takeLast(remainingDigits).forEach {
            it.setText("")
        }
    }

    override fun showError() {
        val digitBoxErrorDrawable = context.getDrawable(R.drawable.digit_box_error)
        allDigits.forEach {
            it.background = digitBoxErrorDrawable
        }
    }

    override fun showNumericSoftKeyboard() {
        hiddenDigitText.requestFocus()
        // Focus is taken at once, but the keyboard request is posted to run 1000 ms later on the
        // view's message queue.
        hiddenDigitText.postDelayed({
            DeviceHelper.showKeyboard(context, hiddenDigitText)
        }, 1000)
    }
}
