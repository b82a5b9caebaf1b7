/*
 * Declares the MVP contract for the account-creation activation page, extending the shared
 * activation page View and Presenter contracts. The presenter reacts to password edits and policy
 * checkbox clicks, then pushes hints, password feedback, policy views, error dialogs or a success
 * bundle back through the View.
 */
package com.prirero.android.activation.accountlogin.create

import android.os.Bundle

import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.legalrequirements.data.LegalRequirement

import java.util.ArrayList

interface ActivationAccountCreateContract {
    interface View : ActivationPageContract.View {

        fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>)

        fun displayPasswordConfirmMatch(message: String)

        fun displayPasswordConfirmNotMatch(message: String)

        fun displayPasswordConfirmationInputHint(passwordConfirmationInputHint: String)

        /**
         * The default is a color resource id, not a color value; implementations resolve it, and
         * callers that omit it get the standard description color.
         */
        fun displayPasswordDescription(description: String, colorCode: Int = R.color.inputTextDescription)

        fun displayPasswordInputHint(passwordInputHint: String)

        /**
         * Lets the presenter read the current field text on demand instead of keeping its own
         * copy.
         */
        fun getPasswordConfirmationInputValue(): String

        fun getPasswordInputValue(): String

        fun showActivationSuccess(bundle: Bundle)

        fun showErrorDialog(title: String, message: String, labelPositiveButton: String)
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun policyCheckBoxClicked()

        fun passwordChanged(password: String)

        fun passwordConfirmChanged(passwordConfirmed: String)
    }
}
