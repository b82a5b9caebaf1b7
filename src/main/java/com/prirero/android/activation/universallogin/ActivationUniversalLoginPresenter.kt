/*
 * Drives the branding screen: it starts with a disabled button, enables it once non-blank text is
 * typed, and on click checks the branding with brandingManager. A known branding is stored and
 * activation info is loaded. The overridden handlers then either activate through the public app
 * or restore the button and open either the list of activation pages or the only page. Each
 * failure path hides the progress bar and shows the button again.
 */
package com.prirero.android.activation.universallogin

import androidx.annotation.VisibleForTesting

import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.branding.manager.BrandingManager
import com.prirero.android.models.ActivationInfo

/**
 * Presenter class for ActivationUniversalLoginFragment
 *
 * Stores
 *      - view (See [ActivationUniversalLoginContract.View]) that handles view interactions for the screen
 *      - activation type (SSO)
 *
 */
class ActivationUniversalLoginPresenter(val view: ActivationUniversalLoginContract.View)
    : ActivationPagePresenter(view), ActivationUniversalLoginContract.Presenter {

    /**
     * Resolved once, at construction, for the SSO type; init reads its continueLabel.
     */
    private val activationType: ActivationInfo.ActivationType =
      getActivationType(ActivationInfo.Type.Sso.id)

    /* Event callbacks */

    override fun backPressed() {
        resetBranding()
        view.reloadLandingFragment()
    }

    override fun brandingValueChanged(branding: String) {
        // For example, "   " disables the button and "acme" enables it, since text made only of
        // whitespace counts as blank.
        when (branding.isNotBlank()) {
            true -> view.enableButton()
            false -> view.disableButton()
        }
    }

    override fun buttonClicked() {
        view.hideButton()
        view.showProgressBar()

        // On success the progress bar stays visible after this call; only the failure callback
        // below or the later load handlers hide it again.
        checkIfBrandingExists(view.getBrandingInputValue())
    }

    @VisibleForTesting
    fun checkIfBrandingExists(branding: String) {
        brandingManager.checkIfBrandingExist(branding, object : BrandingManager.CheckBrandingCallback {
            override fun onFailure() {
                view.hideProgressBar()
                view.showButton()
                view.showToastMessage(trHelper.findBundled("rebranding.brand_error_text"))
            }

            override fun onSuccess() {
                brandingManager.setRebranding(branding)
                loadActivationInfo()
            }
        })
    }

    override fun init() {
        resetBranding()
        view.displayImage()

        view.displayBrandingInputHint(findTranslation("rebranding.rebranding_labels.rebrand_placeholder"))
        view.displayBrandingDescription(findTranslation("rebranding.rebranding_labels.rebrand_subtitle"))

        val continueLabel = activationType.continueLabel
        // A missing continueLabel falls back to the generic continue button title key; otherwise
        // the label itself is used as the translation key.
        val translatedContinueLabel = when(continueLabel) {
            null -> findTranslation("instantiation.continue_button_title")
            else -> findTranslation(continueLabel)
        }

        view.displayButtonText(translatedContinueLabel)

        view.hideProgressBar()
        // The button starts disabled; brandingValueChanged enables it once the user types
        // non-blank text.
        view.disableButton()
    }


    // Custom error case
    override fun onActivationInfoLoadError(errorMessage: String?) {
        // The error message is ignored and the button is left disabled, so the user must edit the
        // text before trying again.
        view.hideProgressBar()
        view.showButton()
        view.disableButton()
    }

    // Override success behaviour
    override fun onActivationInfoLoadSuccess() {
        if (canActivateWithPublicApp()) {
            view.hideButton()
            view.showProgressBar()
            // The button stays hidden and the progress bar stays visible while activating with the
            // public app.
            activateWithPublicApp()
        } else {
            loadLegalRequirements()
        }
    }

    // Override success behaviour
    override fun onLegalRequirementsDownloaded() {
        view.hideProgressBar()
        view.showButton()
        view.enableButton()
        showActivationListOrSingleActivation()
    }

    override fun onLegalRequirementsFailed(errorMessage: String?) {
        view.showToastMessage(errorMessage)
        view.hideProgressBar()
        view.showButton()
        view.disableButton()
    }

    // Override success behaviour
    override fun onLegalRequirementsMissing() {
        view.hideProgressBar()
        view.showButton()
        view.enableButton()
        showActivationListOrSingleActivation()
    }

    @VisibleForTesting
    fun resetBranding() {
        brandingManager.setRebranding("")
    }

    @VisibleForTesting
    fun showActivationListOrSingleActivation() {
        // With three pages the list page is shown; with a single page, that page's type fragment
        // is opened directly at index 0.
        if (activationInfo.pages.size > 1) {
            view.showActivationListPageFragment()
        } else {
            val type = activationInfo.pages[0].type
            showActivationTypeFragment(type, 0)
        }
    }
}
