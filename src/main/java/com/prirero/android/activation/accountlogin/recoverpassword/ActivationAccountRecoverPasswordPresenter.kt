/*
 * Runs the recover-password page: it prefills the email field, turns the button on or off on each
 * edit by whether the text is blank, and on click checks connectivity and email format before
 * requesting a reset email. While the request runs, the button is hidden and a progress bar is
 * shown. The success and failure callbacks both undo that, then either show a toast or give the
 * view a Bundle of confirmation texts. Texts come from findTranslation, using keys from the
 * AccountLogin activation type when they are set and fixed fallback keys otherwise.
 */
package com.prirero.android.activation.accountlogin.recoverpassword

import android.os.Bundle
import android.util.Patterns

import androidx.annotation.VisibleForTesting

import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.models.ActivationInfo

class ActivationAccountRecoverPasswordPresenter(
    private val email: String,
    private val appSchemeId: String,
    val view: ActivationAccountRecoverPasswordContract.View
) : ActivationPagePresenter(view),
    ActivationAccountRecoverPasswordContract.Presenter {

    /**
     * This is resolved once, at construction. Each of its nullable key fields is used only when
     * non-null, and the hard-coded key after `?:` is used otherwise.
     */
    private val activationType = getActivationType(ActivationInfo.Type.AccountLogin.id)

    /**
     * getResetPasswordSuccessBundle gets its Bundle through this method, so a test can override it
     * to supply its own instance.
     */
    @VisibleForTesting
    fun bundleFactory(): Bundle = Bundle()

    /**
     * Connectivity is checked first, so an offline user gets the no-internet dialog even for a
     * malformed email. The field is read fresh both for validation and for the request.
     */
    override fun buttonClicked() {
        if (isDeviceOnline()) {
            if (validateEmailField(view.getEmailInputValue())) {
                view.hideButton()
                view.showProgressBar()
                // The current field text is sent, not the email passed to the constructor, which
                // only prefills the field in init.
                requestResetPasswordEmail(view.getEmailInputValue(), appSchemeId)
            }
        } else {
            view.showNoInternetDialog()
        }
    }

    /**
     * Only blankness is judged here; the format is checked on click. For example, "   " disables
     * the button and "x" enables it.
     */
    override fun emailInputValueChanged(email: String) {
        if (email.isNotBlank()) view.enableButton() else view.disableButton()
    }

    @VisibleForTesting
    fun getResetPasswordSuccessBundle(): Bundle {
        // Fills seven keys: title, message, user_email, button_text, question_text and resend_text
        // as strings, plus the is_recover_password flag.
        val data = bundleFactory()
        data.putString(
            "title", findTranslation(
                activationType.passwordResetConfirmationTitle
                    ?: "activation.account_login_screen.password_reset.confirmation_title"
            )
        )
        data.putString(
            "message", findTranslation(
                activationType.passwordResetConfirmationText
                    ?: "activation.account_login_screen.password_reset.confirmation_text"
            )
        )
        // Carries the email typed in the field, the one the reset email was requested for.
        data.putString("user_email", view.getEmailInputValue())

        data.putString(
            "button_text", findTranslation(
                activationType.passwordResetConfirmationOpenEmailButton
                    ?: "activation.account_login_screen.password_reset.confirmation_open_email_button"
            )
        )

        data.putString(
            "question_text", findTranslation(
                activationType.passwordResetConfirmationSecondaryText
                    ?: "activation.account_login_screen.password_reset.confirmation_secondary_text"
            )
        )

        data.putString(
            "resend_text", findTranslation(
                activationType.passwordResetConfirmationSecondaryButtonTitle
                    ?: "activation.account_login_screen.password_reset.confirmation_secondary_button_title"
            )
        )

        data.putBoolean("is_recover_password", true)
        return data
    }

    /**
     * Resets the page to its idle state, with the button shown and enabled even when the prefilled
     * email is blank. Later edits go through emailInputValueChanged.
     */
    override fun init() {
        view.hideProgressBar()
        view.showButton()
        view.enableButton()
        view.setEmailInputValue(email)
        view.displayTitleText(findTranslation("account.account_reset_password.title"))
        view.displayDescriptionText(findTranslation("account.account_reset_password.subtitle"))
        view.displayEmailInputHint(findTranslation("activation.account_login_screen.email_placeholder"))
        view.displayButtonText(
            findTranslation(
                activationType.continueLabel
                    ?: "instantiation.continue_button_title"
            )
        )
    }

    @VisibleForTesting
    fun isEmailValid(email: CharSequence): Boolean =
        Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Unlike every other text in this class, this message is a fixed literal and does not go
     * through findTranslation.
     */
    override fun onRequestResetPasswordEmailFailed() {
        view.hideProgressBar()
        view.showButton()
        view.showToastMessage("Error, check your email and try again :(")
    }

    /**
     * The bundle is built at this moment, so user_email holds whatever the field contains when
     * success arrives.
     */
    override fun onRequestResetPasswordEmailSuccess() {
        view.hideProgressBar()
        view.showButton()
        view.showRecoverSuccess(getResetPasswordSuccessBundle())
    }

    /**
     * On failure this shows the translated invalid-email error on the field, so callers only need
     * the boolean.
     */
    @VisibleForTesting
    fun validateEmailField(email: String): Boolean {
        if (!isEmailValid(email)) {
            view.showErrorOnEmailInputField(findTranslation("account.email.invalid"))
            return false
        }
        return true
    }

}
