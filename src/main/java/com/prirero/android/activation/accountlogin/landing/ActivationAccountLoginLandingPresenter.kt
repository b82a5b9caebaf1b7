/*
 * Drives the account-login landing screen. It resolves the AccountLogin activation type once and
 * turns that type's optional text keys into translated strings for the view, using a fixed
 * translation key whenever a field is null. The main button sends the view to the email screen
 * with a bundle flagged as account activation. The manual-login action opens the account-login
 * screen instead.
 */
package com.prirero.android.activation.accountlogin.landing

import android.os.Bundle

import androidx.annotation.VisibleForTesting

import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.models.ActivationInfo

class ActivationAccountLoginLandingPresenter(
        val view: ActivationAccountLoginLandingContract.View)
  : ActivationPagePresenter(view),
    ActivationAccountLoginLandingContract.Presenter {

  /**
   * Resolved at construction, before init or any click handler runs, and fixed for the presenter's
   * lifetime.
   */
  private val activationType: ActivationInfo.ActivationType =
          getActivationType(ActivationInfo.Type.AccountLogin.id)

  override fun init() {
    view.displayTitleText(findTranslation(activationType.title
            ?: "activation.account_login_screen.title")
    )

    view.displayDescriptionText(findTranslation(activationType.emailDescription
            ?: "activation.account_login_screen.email_description"))

    view.displayButtonText(findTranslation(activationType.magicLinkTitle
            ?: "activation.account_login_screen.magic_link_title"))

    view.displayLoginManuallyText(findTranslation(activationType.manualLogin
            ?: "activation.account_login_screen.manual_login"))

    // Enabled unconditionally, after every text has been set.
    view.enableButton()
  }

  override fun buttonClicked() {
    val bundle = getActivationEmailBundle()
    view.showActivationEmailFragment(bundle)
  }

  /**
   * The hint extra reads emailPlaceholder and the description extra reads hint, each falling back
   * to its own key.
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  fun getActivationEmailBundle() = bundleFactory().apply {
    // Marks the email screen's arguments as an account-activation request.
    putBoolean("is_account_activation", true)

    putString(
            "email_hint",
            findTranslation(activationType.emailPlaceholder
                    ?: "activation.account_login_screen.email_placeholder")
    )

    putString(
            "email_description",
            findTranslation(activationType.hint
                    ?: "activation.account_login_screen.magic_link_hint")
    )
  }

  /**
   * Opens the manual account-login screen without building any arguments.
   */
  override fun loginManuallyClicked() {
    view.showActivationAccountLoginFragment()
  }

  /**
   * getActivationEmailBundle obtains its Bundle through this method rather than constructing one
   * inline.
   */
  @VisibleForTesting
  fun bundleFactory() =
          Bundle()

}
