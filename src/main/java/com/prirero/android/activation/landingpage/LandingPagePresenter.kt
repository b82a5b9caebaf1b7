/*
 * Drives the activation landing screen. init() puts the view into a loading state, with the button
 * hidden and the progress bar shown, and then starts three loads: the activation info, the button
 * theme and the scan-icon preference. Load and legal-requirement callbacks, inherited from the
 * base presenter, move the view from the spinner to a button that is enabled or disabled. The
 * shared flag shouldRetryLoadActivationInfo is set by those callbacks and decides whether a button
 * press retries the load or continues to activation. Footer clicks and the non-retry button
 * branches read activationInfo, so they rely on a successful load.
 */
package com.prirero.android.activation.landingpage

import android.content.ActivityNotFoundException
import android.preference.PreferenceManager
import androidx.annotation.VisibleForTesting
import com.prirero.android.PrireRoApplication
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.attributions.OpenSourceDialog
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.models.ActivationInfo
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import timber.log.Timber

class LandingPagePresenter(val view: LandingPageContract.View) : ActivationPagePresenter(view), LandingPageContract.Presenter {

    override fun init() {
        with(view) {
            hideButton()
            showProgressBar()
        }
        loadActivationInfo()
        loadButtonActivationTheme()
        showOrHideScanIcon()
    }

    @VisibleForTesting
    fun showOrHideScanIcon() {
        // The preference is read on a background thread, and view calls are made only inside the
        // uiThread block, because Android views must be touched from the main thread.
        doAsync {
            val showScanIcon = getShowScanIconPreferences()
            uiThread {
                if (showScanIcon) {
                    view.showScanIcon()
                } else {
                    view.hideScanIcon()
                }
            }
        }
    }

    @VisibleForTesting
    fun getShowScanIconPreferences(): Boolean {
        // A missing "showScanButton" key yields false, so the scan icon stays hidden unless the
        // preference was explicitly set to true.
        return PreferenceManager
                .getDefaultSharedPreferences(PrireRoApplication.getInstance())
                .getBoolean("showScanButton", false)
    }

    /**
     * Clearing the retry flag makes the next button press go on to activation. The button is not
     * shown here; that happens in the legal-requirement callbacks once loadLegalRequirements
     * reports back.
     */
    override fun onActivationInfoLoadSuccess() {
        shouldRetryLoadActivationInfo = false
        initUi()
        initUniversalModeEventually()
        placeFooters()
        loadLegalRequirements()
    }

    /**
     * Shows an enabled button with the retry flag set, so pressing it runs loadActivationInfo
     * again instead of activating.
     */
    override fun onActivationInfoLoadError(errorMessage: String?) {
        shouldRetryLoadActivationInfo = true
        with(view) {
            hideProgressBar()
            showButton()
            enableButton()
        }
    }

    override fun onLegalRequirementsDownloaded() {
        with(view) {
            hideProgressBar()
            showButton()
            enableButton()
        }
    }

    override fun onLegalRequirementsMissing() {
        with(view) {
            hideProgressBar()
            showButton()
            enableButton()
        }
    }

    /**
     * Unlike the downloaded and missing cases, the button is shown but disabled, so the user sees
     * the toast and cannot continue.
     */
    override fun onLegalRequirementsFailed(errorMessage: String?) {
        with(view) {
            showToastMessage(errorMessage)
            hideProgressBar()
            showButton()
            disableButton()
        }
    }

    override fun onButtonActivationThemeLoaded(buttonBackgroundColor: Int, buttonFontColor: Int) {
        // The button is enabled here no matter how far the info and legal-requirement loads have
        // got.
        super.onButtonActivationThemeLoaded(buttonBackgroundColor, buttonFontColor)
        with(view) {
            enableButton()
            themeUniversalAppImageBackgroundColor()
        }
    }

    /**
     * The retry check comes first because activationInfo may not be loaded yet. For example, 3
     * pages open the list fragment, while exactly 1 page goes straight to the fragment for
     * pages[0].type at index 0.
     */
    override fun buttonClicked() {
        if (shouldRetryLoadActivationInfo) {
            with(view) {
                hideButton()
                showProgressBar()
            }
            loadActivationInfo()
        } else if (canActivateWithPublicApp()) {
            with(view) {
                hideButton()
                showProgressBar()
            }
            activateWithPublicApp()
        } else if (activationInfo.pages.size > 1) {
            view.showActivationListPageFragment()
        } else {
            showActivationTypeFragment(activationInfo.pages[0].type, 0)
        }
    }

    override fun centerFooterClicked() {
        OpenSourceDialog().show()
    }

    override fun leftFooterClicked() {
        val leftFooter = activationInfo.leftFooter
        executeFooterAction(leftFooter)
    }

    override fun rightFooterClicked() {
        val rightFooter = activationInfo.rightFooter
        executeFooterAction(rightFooter)
    }

    override fun universalAppLabelClicked() {
        view.showActivationUniversalLoginFragment()
    }

    override fun scanIconClicked() {
        view.showActivationWithScanFragment()
    }

    /**
     * Email footers open a mail intent and Url footers a custom tab; any other type does nothing.
     * An ActivityNotFoundException, raised when no installed app can handle the intent, is logged
     * instead of crashing.
     */
    @VisibleForTesting
    fun executeFooterAction(footer: ActivationInfo.Footer) {
        try {
            when (footer.getType()) {
                ActivationInfo.Footer.FooterType.Email -> view.createMailIntent(footer)
                ActivationInfo.Footer.FooterType.Url -> view.createCustomTabsIntent(footer)
                else -> Unit
            }
        } catch (e: ActivityNotFoundException) {
            showErrorLog(e.message)
        }
    }

    @VisibleForTesting
    fun showErrorLog(message: String?) {
        Timber.e(message)
    }

    @VisibleForTesting
    fun enableShouldRetryLoadActivationInfo() {
        shouldRetryLoadActivationInfo = true
    }

    @VisibleForTesting
    fun disableShouldRetryLoadActivationInfo() {
        shouldRetryLoadActivationInfo = false
    }

    /**
     * Records the mode in the inherited isUniversalMode. Universal mode switches the image and
     * shows a translated rebrand label; otherwise the default image is shown and the label is
     * hidden.
     */
    @VisibleForTesting
    fun initUniversalModeEventually() {
        // Both checks are always evaluated (non-short-circuit)
        if (activationInfo.universalAppMode or brandingManager.isRebrandingActivation()) {
            isUniversalMode = true
            with(view) {
                showUniversalAppImage()
                showUniversalAppLabel()
                setUniversalAppLabel(findTranslation(REBRAND_BUTTON_KEY_I18N))
            }
        } else {
            isUniversalMode = false
            with(view) {
                showDefaultAppImage()
                hideUniversalAppLabel()
            }
        }
    }

    @VisibleForTesting
    fun placeFooters() {
        // this?.title gives null when the footer is absent, and that null is what findTranslation
        // receives.
        with(activationInfo.leftFooter) {
            view.setLeftFooterLabel(findTranslation(this?.title))
        }

        with(activationInfo.rightFooter) {
            view.setRightFooterLabel(findTranslation(this?.title))
        }
        // The FOSS centre footer is decided together with the side footers, after activation info
        // has loaded.
        showFossLibraryEventually()
    }

    @VisibleForTesting
    fun initUi() {
        with(view) {
            displayTitleText(findTranslation(TITLE_I18N))
            displayDescriptionText(findTranslation(DESCRIPTION_I18N))
            displayButtonText(findTranslation(BUTTON_TITLE_I18N))
        }
    }

    @VisibleForTesting
    fun findBrandingTranslation(key: String, defaultKey: String): String {
        return ActivationHelper.translateBranding(key, defaultKey)
    }

    @VisibleForTesting
    fun getBundledTranslation(key: String): String {
        return trHelper.findBundled(key)
    }

    @VisibleForTesting
    fun showFossLibraryEventually() {
        // showFossLibrary() is inherited. The centre label text is only set when the label is
        // shown.
        if (showFossLibrary()) {
            view.showFossLibraryLabel()
            view.setCenterFooterLabel(findTranslation(FOSS_BUTTON_KEY_I18N))
        } else {
            view.hideFossLibraryLabel()
        }
    }

    /**
     * Translation keys resolved through findTranslation for the landing screen texts, the FOSS
     * footer label and the rebrand label.
     */
    companion object {
        const val TITLE_I18N = "activation.welcome_screen.welcome_title"
        const val DESCRIPTION_I18N = "activation.welcome_screen.welcome_text"
        const val BUTTON_TITLE_I18N = "activation.welcome_screen.welcome_button_title"
        const val FOSS_BUTTON_KEY_I18N = "foss.landing_button"
        const val REBRAND_BUTTON_KEY_I18N = "rebranding.rebranding_labels.rebrand_button"
    }
}
