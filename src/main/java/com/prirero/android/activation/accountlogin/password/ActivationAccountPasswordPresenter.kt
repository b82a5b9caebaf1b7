package com.prirero.android.activation.accountlogin.password

import androidx.annotation.VisibleForTesting
import com.prirero.android.activation.accountlogin.task.LoadAccountInvitationsTask
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.activation.data.DsInvitationTokenResponse
import com.prirero.android.api.DirectoryService
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.InvitationResponse
import com.prirero.android.models.MeDoc
import com.prirero.android.utils.ObjectMapperFactory
import com.prirero.android.utils.analytics.properties.LoginProperty
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import timber.log.Timber

/**
 * Presenter to make the application login with the AccountLogin process:
 * E-mail + Password
 * Associated data :
 *     User e-mail
 *     Scheme Identifier
 */

class ActivationAccountPasswordPresenter(
        private val appSchemeId: String,
        private val email: String,
        val view: ActivationAccountPasswordContract.View) :
        ActivationPagePresenter(view),
        ActivationAccountPasswordContract.Presenter {


    /**
     * Resolved once when the presenter is built, so every label lookup below reads the same
     * AccountLogin configuration; any label it leaves null falls back to the default translation
     * key.
     */
    private val activationType = getActivationType(ActivationInfo.Type.AccountLogin.id)

    /**
     * The button is enabled when the user has entered a password and disabled otherwise
     */
    @VisibleForTesting
    fun enableOrDisableButton() {
        // isBlank treats a whitespace-only password as empty, so spaces alone never enable the
        // button.
        if (!view.getPasswordInputValue().isBlank()) {
            view.enableButton()
        } else {
            view.disableButton()
        }
    }

    /*
        ActivationAccountPasswordContract.Presenter implementations
     */

    override fun init() {
        // Starts disabled because the password field is empty until passwordInputValueChanged
        // reports input.
        view.disableButton()
        view.hideProgressBar()

        view.displayPasswordInputHint(findTranslation(
                activationType.passwordPlaceholder ?: "activation.account_login_screen.password_placeholder"))
        view.displayButtonText(findTranslation(
                activationType.loginButtonTitle ?: "activation.account_login_screen.login_button_title"))
        view.displayForgotPasswordText(findTranslation(
                activationType.forgottenPasswordLabel ?: "activation.account_login_screen.forgotten_password_label"))
    }

    override fun passwordInputValueChanged() {
        enableOrDisableButton()
    }

    override fun buttonClicked() {
        // When offline nothing is hidden or sent, so the button and forgot-password link stay
        // usable for a retry.
        if (isDeviceOnline()) {
            view.hideButton()
            view.hideForgotPasswordText()
            view.showProgressBar()
            signIn()
        } else {
            view.showNoInternetDialog()
        }
    }

    override fun forgotPasswordClicked() {
        view.showRecoverPasswordFragment(email)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun signIn() {
        // The network call and JSON parsing run off the main thread; only the view updates inside
        // uiThread touch the UI.
        doAsync {
            val dsInvitationTokenResponse: DsInvitationTokenResponse? = try {
                // Get the token if correct credentials
                val response = RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/signin")
                        .post(getQueryParams())
                //Get the error if wrong credentials
                ObjectMapperFactory.getObjectMapper()
                        .readValue(response.body()?.bytes(), DsInvitationTokenResponse::class.java)
            } catch (e: Exception) {
                null
            }

            uiThread {
                // A failed request or parse, or a parsed response with an error field, fails the
                // sign-in; anything else goes to signInSuccess with the token.
                if (dsInvitationTokenResponse == null || dsInvitationTokenResponse.error != null) {
                    signInFailed()
                } else {
                    signInSuccess(dsInvitationTokenResponse.token)
                }
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun signInFailed() {
        // Restores exactly what buttonClicked hid (button, forgot-password link) and removes the
        // progress bar, so the user can try again.
        trackAnalyticLoginEvent(ActivationInfo.Type.AccountLogin, LoginProperty.State.Ko)
        view.hideProgressBar()
        view.showButton()
        view.showForgotPasswordText()

        // Display an error if something went wrong
        view.showErrorOnPasswordInputField(findTranslation(
                activationType.accountLoginWrongPassword ?: "activation.account_login_screen.wrong_password"))
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun signInSuccess(successToken: String) {
        trackAnalyticLoginEvent(ActivationInfo.Type.AccountLogin, LoginProperty.State.Ok)
        //Store the account and show the list of invitations
        storeAccountAndShowInvitations(successToken)
    }

    @VisibleForTesting
    fun storeAccountAndShowInvitations(invitationToken: String) {
        // The invitation list must load before the account is stored, because the account id comes
        // from the invitation response rather than from the sign-in reply.
        object : LoadAccountInvitationsTask(invitationToken) {

            override fun onSuccess(invitationResponse: InvitationResponse?) {

                // A null response does nothing, so the progress bar stays visible and no error is
                // shown.
                if (invitationResponse != null) {
                    storeAccountLogin(invitationResponse.account, invitationToken)
                    // Display the list of invitations
                    view.showEventListFragment(invitationResponse.account)
                }
            }
        }.execute()
    }

    @VisibleForTesting
    fun storeAccountLogin(account: String, invitationToken: String) {
        // Storing is fire-and-forget: the result is never awaited before showEventListFragment
        // runs, and a me document that fails to load is only logged.
        MeDoc.get().subscribe({ meDoc ->
            meDoc.storeAccountLogin(account, invitationToken)
                    .observeOn(Schedulers.computation())
                    .subscribe()
        }, { Timber.e(it) })
    }

    /* Query params for the signin.
        Email + Password + Branding + Scheme
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun getQueryParams(): HashMap<String, String> {
        // The password is read from the view at call time, so it is whatever the field holds when
        // signIn starts.
        val hashMap = HashMap<String, String>()
        hashMap["email"] = email
        hashMap["password"] = view.getPasswordInputValue()
        hashMap["branding"] = getCurrentBrand()
        hashMap["scheme"] = appSchemeId
        return hashMap
    }
}
