/*
 * Declares both sides of the password-recovery screen: a view with an email field, hint, error and
 * success screen, and a presenter told about email edits.
 */
package com.prirero.android.activation.accountlogin.recoverpassword

import android.os.Bundle

import com.prirero.android.activation.activationpage.ActivationPageContract

interface ActivationAccountRecoverPasswordContract {
    interface View : ActivationPageContract.View {

        fun showErrorOnEmailInputField(errorMessage: String)

        fun displayEmailInputHint(emailInputHint: String)

        fun getEmailInputValue(): String

        fun setEmailInputValue(email: String)

        fun showRecoverSuccess(bundle: Bundle)
    }

    interface Presenter : ActivationPageContract.Presenter {

        /**
         * Receives the whole current text of the field, not just the change.
         */
        fun emailInputValueChanged(email: String)
    }
}
