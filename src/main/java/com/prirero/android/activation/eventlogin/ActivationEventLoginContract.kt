/*
 * Contract for the event-login activation page. The view exposes the email and password inputs,
 * the policy list, a reopen-event dialog and the ActivationPlus activation path. The presenter
 * reacts to input changes, the policy checkbox and a declined reopen. Both interfaces extend the
 * shared activation page contract.
 */
package com.prirero.android.activation.eventlogin

import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.models.ActivationPlus

interface ActivationEventLoginContract {

    interface View : ActivationPageContract.View {
        fun displayEmailInputHint(emailInputHint: String)
        fun displayPasswordInputHint(passwordInputHint: String)
        fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>)
        val emailInputValue: String
        val passwordInputValue: String
        fun showReopenEventDialog(activationCode: String, title: String, message: String)
        fun activateWithActivationPlus(activationCode: String, activationPlus: ActivationPlus)
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun passwordInputValueChanged(passwordInputValue: String)
        fun emailInputValueChanged(emailInputValue: String)
        fun policyCheckBoxClicked()
        fun noReopenEventButtonDialogPressed()
    }

}
