/*
 * Declares the landing screen's view and presenter contracts, extending the shared activation page
 * ones with manual-login text, its click, and navigation to email or account-login screens.
 */
package com.prirero.android.activation.accountlogin.landing

import android.os.Bundle

import com.prirero.android.activation.activationpage.ActivationPageContract

interface ActivationAccountLoginLandingContract {
  interface View :  ActivationPageContract.View {
    fun displayLoginManuallyText(text: String)
    fun showActivationEmailFragment(bundle: Bundle)
    fun showActivationAccountLoginFragment()
  }

  interface Presenter :  ActivationPageContract.Presenter {
    fun loginManuallyClicked()
  }
}
