/*
 * Defines the presenter/view contract for the public-login activation page, extending the generic
 * activation page contract. The view builds the form on request, with text fields, spinners and
 * policy checkboxes, and later hands back field values and per-field errors by field id. The
 * presenter reacts to checkbox and text changes and submits the collected params to an endpoint.
 */
package com.prirero.android.activation.publiclogin

import android.os.Bundle
import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.models.ActivationInfo

interface ActivationPublicLoginContract {

    interface Presenter : ActivationPageContract.Presenter {
        fun policyCheckBoxClicked()
        fun textInputValueChanged()
        fun sendForm(endPoint: String?, params: Map<String, String>)
    }

    interface View : ActivationPageContract.View {
        fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>)
        fun addSpinnerInputField(id: String, values: List<ActivationInfo.Value>, label: String)
        fun addTextInputField(fieldType: ActivationInfo.Field.FieldType, id: String, placeholder: String)
        /**
         * The id is the one passed to addSpinnerInputField or addTextInputField, and the
         * implementation finds the field by that tag.
         */
        fun getValueFromViewWithTag(id: String): String
        fun showErrorOnTextInputFieldWithTag(id: String, errorMessage: String)
        fun clearErrorOnTextInputFieldWithId(id: String)
        fun showActivationSuccess(bundle: Bundle)
        fun showActivationError()
    }
}
