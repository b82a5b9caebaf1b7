/*
 * Declares the third-party login activation page. The view builds text and spinner fields and
 * policy views, reads fields and flags them with errors by tag, and carries out the outcomes:
 * installing an event from a code, opening the event list or showing an activation error. The
 * presenter adds form submission and checkbox handling to the shared page contract.
 */
package com.prirero.android.activation.thirdpartylogin

import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.models.ActivationInfo

interface ActivationThirdPartyLoginContract {

    interface View : ActivationPageContract.View {
        fun addTextInputField(fieldType: ActivationInfo.Field.FieldType, id: String, placeholder: String)
        fun addSpinnerInputField(id: String, values: List<ActivationInfo.Value>, label: String)
        fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>)
        fun showErrorOnTextInputFieldWithTag(id: String, errorMessage: String)
        fun clearErrorOnTextInputFieldWithId(id: String)
        fun getValueFromViewWithTag(id: String): String
        fun installEvent(activationCode: String)
        fun openEventList(account: String?)
        fun showActivationError(errorCode: Int)
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun sendForm(endPoint: String?, params: Map<String, String>)
        fun policyCheckBoxClicked()
    }
}
