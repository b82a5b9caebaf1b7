/*
 * Declares the View and Presenter pair shared by the activation pages. The View shows and hides
 * buttons, fragments, dialogs, progress and text, and the Presenter receives user actions and the
 * results of loads and requests. List pages extend both interfaces with extra members.
 */
package com.prirero.android.activation.activationpage

import androidx.fragment.app.Fragment
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.models.ActivationInfo
import com.prirero.android.utils.analytics.properties.LoginProperty

interface ActivationPageContract {
    interface View {
        fun showButton()
        fun hideButton()
        fun showFragment(fragment: Fragment, fragmentTag: String, addToBackStack: Boolean)
        fun showActivationEmailLoginFragment()
        fun showActivationAccountLoginLandingFragment()
        fun showActivationPublicLoginFragment()
        fun showActivationThirdPartyLoginFragment()
        fun showActivationEventLoginFragment()
        fun showActivationWithScanFragment()
        fun displayButtonText(text: String)
        fun displayTitleText(title: String)
        fun displayDescriptionText(description: String)
        fun showActivationUniversalLoginFragment()
        /**
         * Both button labels default to empty strings, so callers may pass only a title and a
         * message.
         */
        fun showDialog(title: String,
                       message: String,
                       positiveButtonLabel: String = "",
                       negativeButtonLabel: String = "")
        fun enableButton()
        fun disableButton()
        fun setButtonColor(buttonColor: Int)
        fun setButtonFontColor(buttonFontColor: Int)
        fun disableLockScreenInPortrait()
        fun enableLockScreenInPortrait()
        fun showActivationListPageFragment()
        fun showProgressBar()
        fun hideProgressBar()
        fun showToastMessage(message: String?)
        fun showActivationSsoFragment()
        fun showNoInternetDialog()
        /**
         * The parameter is a java.util.ArrayList rather than a Kotlin List.
         */
        fun showEventPolicyDialog(activationCode: String, legalRequirements: java.util.ArrayList<LegalRequirement>)
        fun showEventListFragment(email: String)
    }

    interface Presenter {
        /**
         * The list page presenter also declares an overload with type and index, so it has to
         * implement both.
         */
        fun buttonClicked()
        fun init()
        /**
         * errorCode defaults to null, so callers reporting a state without an error can leave it
         * out.
         */
        fun trackAnalyticLoginEvent(activationType: ActivationInfo.Type, state: LoginProperty.State, errorCode: Int? = null)
        fun trackAnalyticPinActivationEvent(activationType: ActivationInfo.Type, state: LoginProperty.State, errorCode: Int? = null)
        fun onRequestResetPasswordEmailSuccess()
        fun onRequestResetPasswordEmailFailed()
        fun onDialogPositiveButtonPressed()
        fun onDialogNegativeButtonPressed()
        fun onLegalRequirementsDownloaded()
        fun onLegalRequirementsFailed(errorMessage: String?)
        fun onLegalRequirementsMissing()
        fun eventPoliciesAccepted(activationCode: String)
        /**
         * Receives both button colours together as Int values.
         */
        fun onButtonActivationThemeLoaded(buttonBackgroundColor: Int, buttonFontColor: Int)
        fun onActivationInfoLoadSuccess()
        fun onActivationInfoLoadError(errorMessage: String?)
    }
}
