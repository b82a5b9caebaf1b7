/*
 * Declares the SSO activation page's view and presenter roles on top of the shared activation page
 * contract: showing policies, opening the SSO URL and reacting to policy checkboxes.
 */
package com.prirero.android.activation.singlesignon

import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.legalrequirements.data.LegalRequirement

interface ActivationSsoContract {

    interface View : ActivationPageContract.View {
        fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>)
        fun openActivationUrl(endPoint: String?)
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun policyCheckBoxClicked()
    }
}
