/*
 * Drives the email step of activation for one view. It picks account-login or standard email
 * activation from the incoming bundle, fills the hint, description and button text, and keeps the
 * continue button enabled only while the input is non-blank and every policy is accepted. On
 * click, input without "@" goes to the inherited code-activation path. Otherwise the input is
 * checked against the email pattern and sent through ActivateByEmailTask, whose callbacks feed one
 * shared success handler and one shared error handler. init must run before any other call,
 * because activationType is lateinit.
 */
package com.prirero.android.activation.emaillogin.main

import android.os.Bundle
import android.util.Patterns

import androidx.annotation.VisibleForTesting

import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.models.ActivationInfo
import com.prirero.android.tasks.ActivateByEmailTask
import com.prirero.android.tasks.BackEndTask
import com.prirero.android.utils.analytics.properties.LoginProperty

class ActivationEmailPresenter(val bundle: Bundle?,
                               val view: ActivationEmailContract.View) : ActivationPagePresenter(view), ActivationEmailContract.Presenter {

    /**
     * Set by init or setActivationType; reading it before either runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activationType: ActivationInfo.ActivationType
    /**
     * Decides which analytics type is logged and which confirmation bundle is built, on both
     * success and error.
     */
    private var isAccountActivation = false

    override fun init() {
        clearAllPrireRoPolicies()
        addPrireRoPolicies()
        // Two cases : standard email activation and account activation
        isAccountActivation = bundle?.getBoolean("is_account_activation") ?: false
        if (isAccountActivation) {
            activationType = getActivationType(ActivationInfo.Type.AccountLogin.id)
            // In the account case the hint and description are taken as given from the bundle,
            // untranslated, and may be null.
            view.displayEmailInputHint(bundle?.getString(EMAIL_HINT_ARG))
            view.displayEmailInputDescription(bundle?.getString(EMAIL_DESCRIPTION_ARG))
        } else {
            activationType = getActivationType(ActivationInfo.Type.Standard.id)
            // When the activation type has no placeholder or hint, fixed translation keys are
            // looked up instead.
            view.displayEmailInputHint(findTranslation(activationType.placeholder
                    ?: "activation.email_login_screen.placeholder"))
            view.displayEmailInputDescription(findTranslation(activationType.hint
                    ?: "activation.email_login_screen.hint"))
        }
        view.displayButtonText(findTranslation(activationType.continueLabel
                ?: "instantiation.continue_button_title"))
        view.hideProgressBar()
        view.showButton()
        // The button starts disabled because the input is assumed empty until the first text or
        // checkbox change.
        view.disableButton()
    }

    /**
     * The passed value is ignored; enableOrDisableButton reads the current text from the view
     * itself.
     */
    override fun emailInputValueChanged(emailInputValue: String) {
        enableOrDisableButton()
    }

    override fun buttonClicked() {
        val emailInputValue = view.getEmailInputValue()
        // Accepted policy ids are stored before either branch, so both code activation and email
        // activation see them.
        storePrireRoPoliciesIdsAccepted()
        // Example: "123456" has no "@" and goes to code activation; "a@b" takes the email branch,
        // fails the pattern, and shows an error with the button left visible.
        if (!emailInputValue.contains(AT_SYMBOL)) {
            activateByCodeOrShowEventPolicies(emailInputValue)
        } else if (validateEmailField()) {
            // The button is swapped for the progress bar here, and only onActivationSuccess or
            // onActivationError swaps it back.
            view.hideButton()
            view.showProgressBar()
            activateByEmail(emailInputValue, activationType.legacyMode)
        }
    }

    override fun policyCheckBoxClicked() {
        enableOrDisableButton()
    }

    @VisibleForTesting
    fun addPrireRoPolicies() {
        // Policies are passed to the view only when there is at least one.
        if (legalRequirements.isNotEmpty()) {
            view.addPrireRoPolicies(legalRequirements)
        }
    }

    @VisibleForTesting
    fun setIsAccountActivation(isAccountActivation: Boolean) {
        this.isAccountActivation = isAccountActivation
    }

    @VisibleForTesting
    fun setActivationType(activationType: ActivationInfo.ActivationType) {
        this.activationType = activationType
    }

    @VisibleForTesting
    fun activateByEmail(input: String, isLegacyMode: Boolean) {
        // Task results are forwarded to the presenter's success and error handlers
        object : ActivateByEmailTask() {
            override fun onError(t: Throwable) {
                super.onError(t)
                // A plain Throwable has no backend exception, so the analytics event gets a null
                // error code.
                this@ActivationEmailPresenter.onActivationError()
            }

            override fun onServiceError(e: BackEndTask.BackEndException?) {
                super.onServiceError(e)
                this@ActivationEmailPresenter.onActivationError(e)
            }

            override fun onSuccess(temporaryToken: String) {
                this@ActivationEmailPresenter.onActivationSuccess(temporaryToken)
            }
        }.execute(input, isLegacyMode, selectedActivationPageIndex)
    }

    @VisibleForTesting
    fun isEmailValid(email: CharSequence): Boolean {
        // matches() requires the whole string to fit Android's email pattern, not just a part of
        // it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    @VisibleForTesting
    fun validateEmailField(): Boolean {
        val emailInputValue = view.getEmailInputValue()
        if (emailInputValue.isBlank()) {
            // This message is a fixed literal, while the invalid-format message goes through
            // findBundledTranslation.
            view.showErrorOnTextInputField("This field cannot be empty")
            return false
        } else if (!isEmailValid(emailInputValue)) {
            view.showErrorOnTextInputField(findBundledTranslation("account.email.invalid"))
            return false
        }
        return true
    }

    @VisibleForTesting
    fun accountLoginActivationSuccess(temporaryToken: String) {
        trackAnalyticLoginEvent(ActivationInfo.Type.AccountLogin, LoginProperty.State.Ok)
        // The bundle is built while the field still holds the submitted email, which is then
        // stored as user_email.
        val accountLoginActivationSuccessBundle = getAccountLoginActivationSuccessBundle(temporaryToken)
        view.showButton()
        view.hideProgressBar()
        view.showActivationSuccess(accountLoginActivationSuccessBundle)
    }

    @VisibleForTesting
    fun getAccountLoginActivationSuccessBundle(temporaryToken: String): Bundle {
        // A new bundle is made through bundleFactory, so the instance comes from one
        // overridable-in-tests place.
        val bundle = bundleFactory()
        bundle.putString("title",
                findTranslation(activationType.confirmationTitle
                        ?: "activation.account_login_screen.confirmation_title"))
        bundle.putString("message",
                findTranslation(activationType.confirmationText
                        ?: "activation.account_login_screen.confirmation_text"))
        bundle.putString("user_email", view.getEmailInputValue())
        bundle.putString("button_text",
                findTranslation(activationType.confirmationOpenEmailButton
                        ?: "activation.account_login_screen.confirmation_open_email_button"))
        bundle.putString("question_text",
                findTranslation(activationType.confirmationSecondaryText
                        ?: "activation.account_login_screen.confirmation_secondary_text"))
        bundle.putString("resend_text",
                findTranslation(activationType.confirmationSecondaryButtonTitle
                        ?: "activation.account_login_screen.confirmation_secondary_button_title"))
        // Lets the confirmation screen know it came from account activation; the standard variant
        // stores false.
        bundle.putBoolean("is_account_activation", true)
        // The token from the task is passed on under temporary_pin_token for the next screen.
        bundle.putString("temporary_pin_token", temporaryToken)
        return bundle
    }

    @VisibleForTesting
    fun emailLoginActivationSuccess(temporaryToken: String) {
        trackAnalyticLoginEvent(ActivationInfo.Type.Standard, LoginProperty.State.Ok)
        val emailLoginActivationSuccessBundle = getEmailLoginActivationSuccessBundle(temporaryToken)
        view.showButton()
        view.hideProgressBar()
        view.showActivationSuccess(emailLoginActivationSuccessBundle)
    }

    @VisibleForTesting
    fun getEmailLoginActivationSuccessBundle(temporaryToken: String): Bundle {
        val bundle = bundleFactory()
        // Same keys as the account bundle, but the fallback translation keys come from the email
        // login screen.
        bundle.putString("title",
                findTranslation(activationType.confirmationTitle
                        ?: "activation.email_login_screen.confirmation_title"))
        bundle.putString("message",
                findTranslation(activationType.confirmationText
                        ?: "activation.email_login_screen.confirmation_text"))
        bundle.putString("user_email", view.getEmailInputValue())
        bundle.putString("button_text",
                findTranslation(activationType.confirmationOpenEmailButton
                        ?: "activation.email_login_screen.confirmation_open_email_button"))
        bundle.putString("question_text",
                findTranslation(activationType.confirmationSecondaryText
                        ?: "activation.email_login_screen.confirmation_secondary_text"))
        bundle.putString("resend_text",
                findTranslation(activationType.confirmationSecondaryButtonTitle
                        ?: "activation.email_login_screen.confirmation_secondary_button_title"))
        bundle.putBoolean("is_account_activation", false)
        bundle.putString("temporary_pin_token", temporaryToken)
        return bundle
    }

    @VisibleForTesting
    fun onActivationError(backendException: BackEndTask.BackEndException? = null) {
        if (isAccountActivation) {
            trackAnalyticLoginEvent(ActivationInfo.Type.AccountLogin, LoginProperty.State.Ko, backendException?.uiErrorCode)
        } else {
            trackAnalyticLoginEvent(ActivationInfo.Type.Standard, LoginProperty.State.Ko, backendException?.uiErrorCode)
        }
        view.showButton()
        view.hideProgressBar()
    }

    @VisibleForTesting
    fun onActivationSuccess(temporaryToken: String) {
        // The flag set in init picks the bundle variant; both variants restore the button and hide
        // the progress bar.
        if (isAccountActivation) {
            accountLoginActivationSuccess(temporaryToken)
        } else {
            emailLoginActivationSuccess(temporaryToken)
        }
    }

    @VisibleForTesting
    fun enableOrDisableButton() {
        // A whitespace-only input counts as blank, so the button stays disabled until real text is
        // present and every policy is accepted.
        if (view.getEmailInputValue().isNotBlank() && areAllPrireRoPolicesAccepted()) {
            view.enableButton()
        } else {
            view.disableButton()
        }
    }

    @VisibleForTesting
    fun bundleFactory(): Bundle {
        return Bundle()
    }

    companion object {
        /**
         * The "@" check only separates code input from email input; full validation is left to
         * isEmailValid.
         */
        const val AT_SYMBOL = "@"
        /**
         * These two argument keys are read only in the account activation case.
         */
        const val EMAIL_DESCRIPTION_ARG = "email_description"
        const val EMAIL_HINT_ARG = "email_hint"
    }
}
