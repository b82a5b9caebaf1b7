/*
 * Declares the reset-password page's view and presenter roles on top of the generic
 * activation-page contract. The presenter hears about edits to either password field, and the view
 * exposes both field values, hints, descriptions, match states, an error dialog and navigation to
 * account login.
 */
package com.prirero.android.activation.accountlogin.resetpassword

import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageContract

interface ActivationAccountResetPasswordContract {

    interface View : ActivationPageContract.View {

        fun showErrorDialog(title: String, message: String, positiveButtonLabel: String)

        /**
         * colorCode is a color resource id, not an ARGB value.
         */
        fun displayPasswordDescription(
            description: String, colorCode: Int = R.color.inputTextDescription
        )

        fun displayPasswordInputHint(passwordInputHint: String)

        fun getPasswordInputValue(): String

        fun displayPasswordConfirmationInputHint(passwordConfirmationInputHint: String)

        fun getPasswordConfirmationInputValue(): String

        fun showAccountLoginFragment()

        fun displayPasswordConfirmMatch(message: String)

        fun displayPasswordConfirmNotMatch(message: String)
    }

    interface Presenter : ActivationPageContract.Presenter {

        fun passwordChanged(password: String)

        /**
         * Takes no argument, so an implementation reads both fields back through the View getters.
         */
        fun passwordConfirmChanged()
    }
}
