/*
 * Declares the view and presenter contract for the email activation page, extending the shared
 * activation page contract so the view renders policies, hints, errors and success while the
 * presenter receives input and checkbox events.
 */
package com.prirero.android.activation.emaillogin.main

import android.os.Bundle
import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.legalrequirements.data.LegalRequirement
import java.util.ArrayList

interface ActivationEmailContract {

    interface View: ActivationPageContract.View {

        fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>)
        fun displayEmailInputDescription(emailInputDescription: String?)
        fun displayEmailInputHint(emailInputHint: String?)
        /**
         * The presenter pulls the current field text on demand through this method instead of
         * keeping its own copy.
         */
        fun getEmailInputValue(): String
        fun showActivationSuccess(bundle: Bundle)
        fun showErrorOnTextInputField(errorMessage: String)

    }

    interface Presenter: ActivationPageContract.Presenter {

        fun emailInputValueChanged(emailInputValue: String)
        fun policyCheckBoxClicked()

    }

}
