/*
 * Defines the two sides of the email activation success page on top of the generic activation page
 * contract. The view offers a PIN-entry mode or an open-email prompt, and it reports completed
 * digits, resend taps and the end of the resend countdown back to the presenter.
 */
package com.prirero.android.activation.emaillogin.success

import com.prirero.android.activation.activationpage.ActivationPageContract

interface ActivationEmailSuccessContract {

    interface View : ActivationPageContract.View {
        fun showPinLayout()
        fun openEmailApp()
        fun displayQuestionText(question: String)
        fun displayOpenEmailText(open: String?)
        fun displayResendText(resend: String?)
        fun clearPinFields(millisBeforeExecution: Long = 0)
        fun showInvalidCodeLayout()
        fun hideInvalidCodeLayout()
        fun displayInvalidCodeText(invalidMessage: String)
        /**
         * countDownStartSecond is the first value shown; when the count reaches zero, the view
         * calls resendCountDownComplete.
         */
        fun startResendCountDown(label: String?, countDownStartSecond: Int)
        fun hideResendText()
        fun showResendText()
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun validateDigits(digits: CharSequence)
        fun resendClicked()
        fun resendCountDownComplete()
        fun viewReady()
    }
}
