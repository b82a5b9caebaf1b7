package com.prirero.android.activation.universallogin

import com.prirero.android.activation.activationpage.ActivationPageContract

/**
 * Contract for ActivationUniversalLogin screen
 *
 * This contract defines actions available to the user in the screen and abstract away from Android specific implementation
 *
 */
interface ActivationUniversalLoginContract {

  /**
   * View contract for ActivationUniversalLogin Fragment
   */
  interface View: ActivationPageContract.View {

    /* Display view methods */
    fun displayImage()

    fun displayBrandingInputHint(brandingHint: String)

    fun displayBrandingDescription(description: String)

    /* Helpers */
    fun getBrandingInputValue(): String

    /* Navigation methods */
    fun reloadLandingFragment()
  }

  /**
   * Presenter contract for ActivationUniversalLogin Fragment
   */
  interface Presenter: ActivationPageContract.Presenter {

    /**
     * Called on every text change with the full current input; the presenter enables the button
     * only when it is not blank.
     */
    fun brandingValueChanged(branding: String)

    /**
     * Clears any rebranding before the view reloads the landing page.
     */
    fun backPressed()

  }

}
