/*
 * Drives the e-mail step of account-login activation. init shows an empty, disabled button with
 * translated texts and, when the activation type demands consent, the policy checkboxes. Each
 * e-mail edit or checkbox click re-decides whether the button is enabled. A click checks
 * connectivity and then the e-mail format, swaps the button for a progress bar and asks the
 * directory service off the main thread whether the account exists. The answer is routed to the
 * view's existing-account or new-account screen. activationType is looked up once at construction
 * and read by init and the enabling rules.
 */
package com.prirero.android.activation.accountlogin.login

import android.util.Patterns
import androidx.annotation.VisibleForTesting
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.activation.data.DsPrireRoAccountExistsResponse
import com.prirero.android.api.DirectoryService
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.models.ActivationInfo
import com.prirero.android.utils.ObjectMapperFactory
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ActivationAccountLoginPresenter(
    private val appSchemeId: String,
    val view: ActivationAccountLoginContract.View
) : ActivationPagePresenter(view), ActivationAccountLoginContract.Presenter {

    /**
     * Looked up once; its emailPlaceholder and requireLegalConsent decide the hint text and
     * whether policies gate the button.
     */
    private val activationType = getActivationType(ActivationInfo.Type.AccountLogin.id)

    override fun init() {
        addPrireRoPoliciesWhenRequired()
        view.hideProgressBar()
        view.showButton()
        // Starts disabled because the e-mail field is empty; enableOrDisableButton turns it on
        // later.
        view.disableButton()
        view.displayEmailInputHint(findTranslation(activationType.emailPlaceholder
            ?: "activation.account_login_screen.email_placeholder"))
        view.displayButtonText(findTranslation("general.continue"))
    }

    override fun buttonClicked() {
        val emailInputValue = view.getEmailInputValue()
        // Connectivity is checked before the format, so an offline user sees the dialog even for a
        // malformed e-mail.
        if (!isDeviceOnline()) {
            view.showNoInternetDialog()
            return
        }

        if (!validateEmailField(emailInputValue)) return
        view.hideButton()
        view.showProgressBar()
        checkAccountExists(emailInputValue)
    }

    override fun noButtonDialogClicked() {
        view.hideProgressBar()
        view.showButton()
    }

    /**
     * The passed value is ignored; enableOrDisableButton reads the current text from the view
     * itself.
     */
    override fun emailInputValueChanged(emailInputValue: String) {
        enableOrDisableButton()
    }

    override fun policyCheckBoxClicked() {
        enableOrDisableButton()
    }

    @VisibleForTesting
    fun addPrireRoPoliciesWhenRequired() {
        if (activationType.requireLegalConsent) {
            clearAllPrireRoPolicies()
            addPrireRoPolicies()
        }
    }

    @VisibleForTesting
    fun addPrireRoPolicies() {
        if (legalRequirements.isNotEmpty()) {
            view.addPrireRoPolicies(legalRequirements)
        }
    }

    @VisibleForTesting
    fun areOptionalPoliciesAccepted(): Boolean {
        // Without a consent requirement, policies never keep the button disabled.
        return if (activationType.requireLegalConsent) {
            areAllPrireRoPolicesAccepted()
        } else {
            true
        }
    }

    @VisibleForTesting
    fun enableOrDisableButton() {
        // Only blankness is checked here, so whitespace-only input keeps the button off, while
        // text like "abc" enables it and is rejected later by validateEmailField on click.
        return if (view.getEmailInputValue().isNotBlank() && areOptionalPoliciesAccepted()) {
            view.enableButton()
        } else {
            view.disableButton()
        }
    }

    @VisibleForTesting
    fun validateEmailField(email: String): Boolean {
        if (!isEmailValid(email)) {
            view.showErrorOnEmailInputField(findBundledTranslation("account.email.invalid"))
            return false
        }
        return true
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun isEmailValid(email: CharSequence) = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    // Asks the directory service whether an account exists for the e-mail, then updates the view on the UI thread
    private fun checkAccountExists(email: String) {
        doAsync {
            // The endpoint URL is built from the directory service base on every call.
            val remoteLoader = RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/exists")
            // A failed request or a null body throws here on the background thread; the button is
            // then brought back in place of the progress bar before the exception is passed on.
            val accountExists = try {
                val response = remoteLoader.get(getQueryParams(email))
                ObjectMapperFactory.getObjectMapper().readValue(response.body()!!.bytes(), DsPrireRoAccountExistsResponse::class.java).exists
            } catch (e: Exception) {
                uiThread {
                    view.hideProgressBar()
                    view.showButton()
                }
                throw e
            }

            uiThread {
                showNewOrExistingAccount(accountExists, email)
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun showNewOrExistingAccount(accountExists: Boolean, email: String) {
        // The button comes back before routing, so the page is in its idle state whichever screen
        // follows.
        view.hideProgressBar()
        view.showButton()
        if (accountExists) {
            view.showExistingAccount(email)
        } else {
            view.showNewAccount(email)
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun getQueryParams(email: String): HashMap<String, String> {
        val queryParams = HashMap<String, String>()
        queryParams["email"] = email
        queryParams["branding"] = getCurrentBrand()
        queryParams["scheme"] = appSchemeId

        return queryParams
    }
}
