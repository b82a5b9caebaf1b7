/*
 * Declares the contract for the manual account-login screen. The view exposes the email field,
 * policy list, field errors, navigation to password or account-creation screens, and
 * activation-code handling with a reopen dialog. The presenter reacts to email edits, policy
 * checkbox taps and that dialog's no button.
 */
package com.prirero.android.activation.accountlogin.login

import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.legalrequirements.data.LegalRequirement

import java.util.ArrayList

interface ActivationAccountLoginContract {
  interface View : ActivationPageContract.View {
    fun displayEmailInputHint(emailInputHint: String)
    fun getEmailInputValue(): String
    fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>)
    fun showErrorOnEmailInputField(errorMessage: String)
    fun showExistingAccount(email: String)
    fun showNewAccount(email: String)
    fun activateWithActivationCode(activationCode: String)
    fun showReopenEventDialog(activationCode: String, title: String, message: String)
  }

  interface Presenter : ActivationPageContract.Presenter {
    fun emailInputValueChanged(emailInputValue: String)
    fun policyCheckBoxClicked()
    fun noButtonDialogClicked()
  }
}
