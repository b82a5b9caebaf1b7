/*
 * Drives the SSO activation page. init clears and re-adds the policies, then shows the branded
 * title, description and button text of the SSO activation type, each passed with its own
 * translation key. The button starts disabled whenever there are policies to accept, and
 * policyCheckBoxClicked re-enables it only once all of them are accepted. buttonClicked logs the
 * login as successful, stores the accepted policy ids and has the view open the SSO endpoint.
 */
package com.prirero.android.activation.singlesignon

import androidx.annotation.VisibleForTesting

import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.utils.analytics.properties.LoginProperty

class ActivationSsoPresenter(val view: ActivationSsoContract.View) :
    ActivationPagePresenter(view), ActivationSsoContract.Presenter {

    /**
     * This is looked up once, when the presenter is constructed, and is then reused by init and
     * buttonClicked.
     */
    private val activationType = getActivationType(ActivationInfo.Type.Sso.id)

    @VisibleForTesting
    fun addPrireRoPolicies() {
        // With no policies there is nothing to accept, so the button is enabled straight away.
        if (legalRequirements.isNotEmpty()) {
            view.addPrireRoPolicies(legalRequirements)
            view.disableButton()
        } else {
            view.enableButton()
        }
    }

    override fun buttonClicked() {
        trackAnalyticLoginEvent(ActivationInfo.Type.Sso, LoginProperty.State.Ok)
        storePrireRoPoliciesIdsAccepted()
        view.openActivationUrl(activationType.endpoint)
    }

    override fun init() {
        clearAllPrireRoPolicies()
        addPrireRoPolicies()
        view.displayTitleText(
            ActivationHelper.translateBranding(
                activationType.title,
                "activation.sso_login_screen.title"
            )
        )
        view.displayDescriptionText(
            ActivationHelper.translateBranding(
                activationType.text,
                "activation.sso_login_screen.text"
            )
        )
        view.displayButtonText(
            ActivationHelper.translateBranding(
                activationType.activationButtonTitle,
                "activation.sso_login_screen.activation_button_title"
            )
        )
    }

    override fun policyCheckBoxClicked() {
        if (areAllPrireRoPolicesAccepted()) {
            view.enableButton()
        } else {
            view.disableButton()
        }
    }
}
