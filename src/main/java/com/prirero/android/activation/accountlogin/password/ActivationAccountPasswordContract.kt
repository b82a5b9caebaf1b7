/*
 * Declares the view and presenter contracts for the password step of account-login activation.
 * They extend the shared activation page contracts with password input, a password field error,
 * forgot-password text and navigation to password recovery.
 */
package com.prirero.android.activation.accountlogin.password

import com.prirero.android.activation.activationpage.ActivationPageContract

interface ActivationAccountPasswordContract {
    interface View : ActivationPageContract.View {
        fun getPasswordInputValue(): String
        fun showRecoverPasswordFragment(email: String)
        fun showErrorOnPasswordInputField(errorMessage: String)
        fun showForgotPasswordText()
        fun hideForgotPasswordText()
        fun displayPasswordInputHint(passwordInputHint: String)
        fun displayForgotPasswordText(forgotPasswordText: String)
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun forgotPasswordClicked()
        fun passwordInputValueChanged()
    }
}
