/*
 * Drives the sign-up step of account activation: it fills the view's labels from branded
 * translations, re-checks the submit button whenever the password, the confirmation or a policy
 * checkbox changes, and posts the sign-up to the directory service. Password strength is fetched
 * from the directory service after a 500 ms timer, cached per password string, and shown as a
 * colored description on the UI thread. The button is enabled only while the confirmation is
 * non-blank and equal to the password and, when the activation type does not require legal
 * consent, all PrireRo policies are accepted. Submitting hides the button behind a progress bar
 * until a success or error handler restores it.
 */
package com.prirero.android.activation.accountlogin.create

import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.api.DirectoryService
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.activation.data.DsAccountLoginPasswordCheckResponse
import com.prirero.android.activation.data.DsAccountLoginSignUpResponse
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.utils.ObjectMapperFactory
import com.prirero.android.utils.analytics.properties.LoginProperty
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.concurrent.TimeUnit

/**
 * Presenter for the create-account page; appSchemeId and email are sent with the sign-up request,
 * and email is also passed on to the success screen.
 */
class ActivationAccountCreatePresenter(
    private val appSchemeId: String,
    private val email: String,
    val view: ActivationAccountCreateContract.View
) : ActivationPagePresenter(view), ActivationAccountCreateContract.Presenter {

    /**
     * Settings of the account-login activation type, supplying the label texts, the legal-consent
     * flag and the confirmation texts used below.
     */
    private val activationType = getActivationType(ActivationInfo.Type.AccountLogin.id)

    /**
     * Maps each checked password to the score the directory service returned, so a password that
     * was already checked skips the network call.
     */
    private val passwordStrengthCache = HashMap<String, Int>()

    /**
     * Puts the view in its starting state: each label comes from
     * ActivationHelper.translateBranding with the activation type's value and a translation key.
     */
    override fun init() {
        addPrireRoPoliciesWhenRequired()

        view.displayPasswordInputHint(
            ActivationHelper.translateBranding(activationType.passwordLabel, "activation.account_login_screen.password_label")
        )

        view.displayPasswordConfirmationInputHint(
            ActivationHelper.translateBranding(activationType.confirmPasswordLabel, "activation.account_login_screen.confirm_password_label")
        )

        view.displayPasswordConfirmNotMatch(
            ActivationHelper.translateBranding(activationType.hintPasswordKey, "activation.account_login_screen.hint_password_match")
        )

        view.displayButtonText(
            ActivationHelper.translateBranding(activationType.signUpButtonTitle, "activation.account_login_screen.signup_button_title")
        )

        view.hideProgressBar()
        view.showButton()

        // Starts disabled because nothing has been typed yet; only enableOrDisableButton enables
        // it later.
        view.disableButton()
    }

    @VisibleForTesting
    fun addPrireRoPoliciesWhenRequired() {
        // PrireRo policies are shown only when the activation type does not already require legal
        // consent; they are cleared first so repeated calls do not add them twice.
        if (!activationType.requireLegalConsent) {
            clearAllPrireRoPolicies()
            addPrireRoPolicies()
        }
    }

    /**
     * Returns true when the activation type requires legal consent, because PrireRo policies are
     * not shown then; otherwise every PrireRo policy must be accepted.
     */
    @VisibleForTesting
    fun areOptionalPoliciesAccepted(): Boolean {
        return if (!activationType.requireLegalConsent) {
            areAllPrireRoPolicesAccepted()
        } else true
    }

    @VisibleForTesting
    fun addPrireRoPolicies() {
        // Nothing is added to the view when legalRequirements is empty.
        if (legalRequirements.isNotEmpty()) {
            view.addPrireRoPolicies(legalRequirements)
        }
    }

    override fun policyCheckBoxClicked() {
        enableOrDisableButton()
    }

    /**
     * A blank password shows the length message at once and leaves the button state as it was;
     * otherwise the strength check and the button check run on the main thread 500 ms later, with
     * one timer started per call.
     */
    override fun passwordChanged(password: String) {
        if (password.isBlank()) {
            view.displayPasswordDescription("The password must be at least 5 characters long")
        } else {
            // Delay the strength check slightly after typing
            Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // The mapped value is Unit and is discarded; map only serves to run these two
                    // steps when the timer fires.
                    checkPasswordStrength(password)
                    enableOrDisableButton()
                }.subscribe()
        }
    }

    override fun passwordConfirmChanged(passwordConfirmed: String) {
        enableOrDisableButton()
    }

    private fun checkPasswordStrength(password: String) {
        // Runs on a background thread: it reuses the cached score or posts the password to
        // /account/password/check and caches the parsed score, then shows the description on the
        // UI thread.
        doAsync {
            val score = if (passwordStrengthCache.containsKey(password)) {
                passwordStrengthCache[password]
            } else {
                val loader = RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/password/check")
                val requestData = hashMapOf("password" to password)
                val response = (loader.post(requestData))
                val account = ObjectMapperFactory.getObjectMapper()
                    .readValue(response.body()!!.bytes(), DsAccountLoginPasswordCheckResponse::class.java)
                passwordStrengthCache[password] = account.score
                account.score
            }

            uiThread {
                // Scores 0, 1 and 2 map to low, medium and strong; any other value, such as 3 or a
                // negative score, falls through to very strong.
                when (score) {
                    0 -> {
                        val txt = trHelper.findBundled("general.password_check.low")
                        view.displayPasswordDescription(txt, R.color.password_strength_1)
                    }
                    1 ->  {
                        val txt = trHelper.findBundled("general.password_check.medium")
                        view.displayPasswordDescription(txt, R.color.password_strength_2)
                    }
                    2 ->  {
                        val txt = trHelper.findBundled("general.password_check.strong")
                        view.displayPasswordDescription(txt, R.color.password_strength_3)
                    }
                    else -> {
                        val txt = trHelper.findBundled("general.password_check.very_strong")
                        view.displayPasswordDescription(txt, R.color.password_strength_4)
                    }
                }
            }
        }
    }

    /**
     * Reads both inputs from the view and also updates the match hint, so each call refreshes the
     * message; a blank confirmation counts as not matching, even when the password is blank too.
     */
    @VisibleForTesting
    fun passwordAndConfirmPasswordAreEquals(): Boolean {
        return view.getPasswordInputValue().let { password ->
            view.getPasswordConfirmationInputValue().let { passwordConfirmed ->
                if (passwordConfirmed.isNotBlank() && passwordConfirmed.contentEquals(password)) {
                    view.displayPasswordConfirmMatch("Match")
                    true
                } else {
                    view.displayPasswordConfirmNotMatch("Passwords must match")
                    false
                }
            }
        }
    }

    /**
     * Swaps the button for the progress bar before the request, so it cannot be tapped again until
     * a result handler shows it.
     */
    override fun buttonClicked() {
        view.hideButton()
        view.showProgressBar()
        signUp()
    }

    @VisibleForTesting
    fun signUp() {
        doAsync {
            val loader = RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/signup")
            val requestData = hashMapOf(
                "email" to email,
                "password" to view.getPasswordInputValue(),
                "branding" to getCurrentBrand(),
                "scheme" to appSchemeId
            )
            // Any exception from the post or the parsing reports an error on the UI thread and
            // returns early, so success is only read once a response has been parsed.
            val success = try {
                val response = (loader.post(requestData))
                ObjectMapperFactory.getObjectMapper()
                    .readValue(response.body()!!.bytes(), DsAccountLoginSignUpResponse::class.java)
            } catch (e: Exception) {
                uiThread { onActivationError() }
                return@doAsync
            }

            uiThread {
                // A parsed response with ok false is handled the same way as a failed request.
                if (success.ok) {
                    onActivationSuccess()
                } else {
                    onActivationError()
                }
            }
        }
    }

    /**
     * Tracks a Ko login event, shows the auth-failed dialog from bundled translations, and
     * restores the button so the user can try again.
     */
    private fun onActivationError() {
        trackAnalyticLoginEvent(ActivationInfo.Type.AccountLogin, LoginProperty.State.Ko)
        val errorTitle = trHelper.findBundled("account.auth_failed.title")
        val errorText = trHelper.findBundled("account.auth_failed.text")
        val errorButton = trHelper.findBundled("account.auth_failed.button")
        view.showErrorDialog(errorTitle, errorText, errorButton)
        view.showButton()
        view.hideProgressBar()
    }

    private fun onActivationSuccess() {
        trackAnalyticLoginEvent(ActivationInfo.Type.AccountLogin, LoginProperty.State.Ok)
        // The bundle carries the confirmation screen texts, the email and a flag marking this as
        // account activation to showActivationSuccess.
        val info = Bundle()

        info.putString("title", ActivationHelper.translateBranding(activationType.signUpConfirmationTitle, "activation.account_login_screen.sign_up_confirmation_title"))

        info.putString("message", ActivationHelper.translateBranding(activationType.signUpConfirmationText, "activation.account_login_screen.sign_up_confirmation_text"))

        info.putString("button_text", ActivationHelper.translateBranding(activationType.signUpConfirmationOpenEmailButton, "activation.account_login_screen.sign_up_confirmation_open_email_button"))

        info.putString("question_text", ActivationHelper.translateBranding(activationType.signUpConfirmationSecondaryText, "activation.account_login_screen.sign_up_confirmation_secondary_text"))

        info.putString("resend_text", ActivationHelper.translateBranding(activationType.signUpConfirmationSecondaryButtonTitle, "activation.account_login_screen.sign_up_confirmation_secondary_button_title"))

        info.putString("user_email", email)
        info.putBoolean("is_account_activation", true)

        view.showButton()
        view.hideProgressBar()
        view.showActivationSuccess(info)
    }

    @VisibleForTesting
    fun enableOrDisableButton() {
        // Uses the non-short-circuit and, so passwordAndConfirmPasswordAreEquals still runs and
        // updates the match hint even when the policies are not accepted.
        if (areOptionalPoliciesAccepted() and passwordAndConfirmPasswordAreEquals()) {
            view.enableButton()
        } else
            view.disableButton()
    }
}
