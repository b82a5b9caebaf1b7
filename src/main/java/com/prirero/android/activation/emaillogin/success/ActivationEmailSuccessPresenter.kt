/*
 * Runs the screen shown after an activation email is sent: init reads flags, email and a temporary
 * PIN token from the bundle and picks an activation type, and viewReady fills in the texts. A
 * resend goes to a password-reset request, a public login form or an email activation task. Each
 * outcome restores the resend text, and a success also shows a dialog. Entered digits go with the
 * stored token to the directory service on a background thread. A failure ends in analytics, an
 * error text and cleared fields; a success stores the email account and opens the event list. init
 * must run before methods that read activationType or userEmail.
 */
package com.prirero.android.activation.emaillogin.success

import android.os.Bundle

import androidx.annotation.UiThread
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentManager

import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.activation.data.DsInvitationTokenResponse
import com.prirero.android.api.DirectoryService
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.dto.ServiceErrorInfo
import com.prirero.android.helpers.AppHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.MeDoc
import com.prirero.android.tasks.ActivateByEmailTask
import com.prirero.android.tasks.ActivationFormTask
import com.prirero.android.utils.ObjectMapperFactory
import com.prirero.android.utils.analytics.properties.LoginProperty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.io.IOException
import java.util.HashMap

import okhttp3.Response

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import timber.log.Timber

/**
 * The bundle is nullable, but init, placeUserEmailInDescription and resendPublicActivationForm
 * dereference it with !!, so they throw when it is null; viewReady just skips its work.
 */
class ActivationEmailSuccessPresenter(val appSchemeId: String,
                                      val bundle: Bundle?,
                                      val view: ActivationEmailSuccessContract.View):
        ActivationPagePresenter(view), ActivationEmailSuccessContract.Presenter {

    /**
     * Set by init or by setActivationType; reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activationType: ActivationInfo.ActivationType

    private var isAccountActivation = false

    private var isPublicActivation = false

    /**
     * Checked first in resendActionDependingFromActivationType, so it wins over
     * isPublicActivation.
     */
    private var isRecoverPassword = false

    /**
     * Becomes an empty string when the bundle has no email.
     */
    private lateinit var userEmail: String

    /**
     * Blank means no PIN step yet, and only then is the question text shown; a successful email
     * resend overwrites it with the new token.
     */
    private var temporaryPinToken = ""

    companion object {
        /**
         * Passed to view.clearPinFields after a failed sign-in so the error stays visible briefly.
         */
        const val CLEAR_PIN_DELAY_MILLIS = 2000L
        /**
         * Token in the description text that placeUserEmailInDescription swaps for the email.
         */
        const val EMAIL_PLACEHOLDER = "{0}"
        const val IS_ACCOUNT_ACTIVATION_ARG = "is_account_activation"
        const val IS_RECOVER_PASSWORD = "is_recover_password"
        const val IS_PUBLIC_LOGIN_ACTIVATION_ARG = "is_public_activation"
        const val PUBLIC_LOGIN_PARAMS_ARG = "public_login_params"
        const val RESEND_COUNTDOWN_SECONDS = 120
        const val USER_EMAIL_ARG = "user_email"
        const val TEMPORARY_PIN_TOKEN_ARG = "temporary_pin_token"

        const val TITLE_ARG = "title"
        const val DESCRIPTION_ARG = "message"
        const val QUESTION_TEXT_ARG = "question_text"
        const val BUTTON_TEXT_ARG = "button_text"
        const val RESEND_TEXT_ARG = "resend_text"
    }

    /**
     * Sends the email, the type's legacy flag and the selected page index to the task; its
     * callbacks report back through onActivationEmailSuccess or onActivationEmailError.
     */
    @VisibleForTesting
    fun activateByEmail(isLegacyMode: Boolean) {
        val task = object : ActivateByEmailTask() {
            override fun onError(error: Throwable) {
                onActivationEmailError(error.message)
            }

            override fun onSuccess(temporaryToken: String) {
                onActivationEmailSuccess(temporaryToken)
            }
        }

        task.execute(userEmail, isLegacyMode, getSelectedActivationPageIndex())
    }

    /**
     * Both callbacks wait for AppHelper.onActivityVisible before touching the view, so the UI
     * update is deferred until an activity is visible; the fragment manager and the response body
     * are ignored.
     */
    @VisibleForTesting
    fun activationPublicLoginTask(endpoint: String, params: Map<String, String>):
            ActivationFormTask = object : ActivationFormTask(endpoint, params) {
        override fun onError(error: Throwable) {
            AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
                override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                    onActivationPublicLoginError(error)
                }
            })
        }

        override fun onSuccess(response: Response) {
            AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
                override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                    onActivationPublicLoginSuccess()
                }
            })
        }
    }

    override fun buttonClicked() {
        view.openEmailApp()
    }

    /**
     * Builds the POST body for the validate call, e.g. digits "1234" and token "abc" give
     * {code=1234, token=abc}.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun getQueryParams(digits: String, temporaryPinToken: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["code"] = digits
        map["token"] = temporaryPinToken
        return map
    }

    /**
     * The when is checked in order, so an account activation or password recovery flag picks
     * AccountLogin even if the public flag is also set, and Standard is used only when no flag is
     * set. A non-empty PIN token switches the view to the PIN layout right away.
     */
    override fun init() {
        val bundle = bundle!!
        isRecoverPassword = bundle.getBoolean(IS_RECOVER_PASSWORD, false)
        isAccountActivation = bundle.getBoolean(IS_ACCOUNT_ACTIVATION_ARG)
        isPublicActivation = bundle.getBoolean(IS_PUBLIC_LOGIN_ACTIVATION_ARG)
        activationType = when {
            isAccountActivation or isRecoverPassword -> getActivationType(ActivationInfo.Type.AccountLogin.id)
            isPublicActivation -> getActivationType(ActivationInfo.Type.PublicLogin.id)
            else -> getActivationType(ActivationInfo.Type.Standard.id)
        }
        userEmail = bundle.getString(USER_EMAIL_ARG, "")
        temporaryPinToken = bundle.getString(TEMPORARY_PIN_TOKEN_ARG, "")
        if (temporaryPinToken.isNotEmpty()) view.showPinLayout()
    }

    @VisibleForTesting
    fun logWarning(error: String?) {
        Timber.w(error)
    }

    /**
     * Returns true for a successful HTTP status. Otherwise it reads and parses the error body here
     * on the worker thread, then posts to the UI thread: a service error code goes to
     * signInFailed, and without one the HTTP status goes to the back-end error dialog. The method
     * returns false before that posted block necessarily runs.
     */
    @WorkerThread
    @VisibleForTesting
    @Throws(IOException::class)
    fun manageErrorIfResponseIsNotValid(remoteUrlLoader: RemoteUrlLoader, response: Response,
            asyncContext: AnkoAsyncContext<ActivationEmailSuccessPresenter>): Boolean {
        if (!response.isSuccessful) {
            val errorCode = response.code()
            val errorInfo = ServiceErrorInfo.fromErrorResponse(response.body()?.string())
            val errorCodeDto = errorInfo.errorCode
            asyncContext.uiThread {
                if (errorCodeDto != null) {
                    signInFailed(errorCodeDto)
                    return@uiThread
                }
                manageHttpBackEndException(remoteUrlLoader, errorCode)
            }
            return false
        }
        return true
    }

    /**
     * Records a failed PIN activation with the raw HTTP status, then lets the loader show its
     * error dialog for that status.
     */
    @UiThread
    @VisibleForTesting
    fun manageHttpBackEndException(remoteUrlLoader: RemoteUrlLoader, errorCode: Int) {
        val activationType = activationType.getType()
        trackAnalyticPinActivationEvent(activationType, LoginProperty.State.Ko, errorCode)
        remoteUrlLoader.showBackEndErrorDialog(errorCode)
    }

    /**
     * Restores the resend text without a dialog; the message only goes to the log.
     */
    @VisibleForTesting
    fun onActivationEmailError(error: String?) {
        view.hideProgressBar()
        view.showResendText()
        logWarning(error)
    }

    /**
     * The token is stored even when empty, and the success dialog always shows, but the resend
     * countdown starts only for a non-empty token.
     */
    @VisibleForTesting
    fun onActivationEmailSuccess(temporaryToken: String) {
        updateTemporaryToken(temporaryToken)
        view.hideProgressBar()
        view.showResendText()
        showResendSuccessDialog()
        if (temporaryToken.isNotEmpty()) {
            view.startResendCountDown(bundle?.getString(RESEND_TEXT_ARG, ""),
                    RESEND_COUNTDOWN_SECONDS)
        }
    }

    /**
     * Unlike the email path, the error message is shown to the user as a toast.
     */
    @VisibleForTesting
    fun onActivationPublicLoginError(error: Throwable) {
        view.hideProgressBar()
        view.showResendText()
        view.showToastMessage(error.message)
    }

    @VisibleForTesting
    fun onActivationPublicLoginSuccess() {
        view.hideProgressBar()
        view.showResendText()
        showResendSuccessDialog()
    }

    override fun onRequestResetPasswordEmailFailed() {
        view.hideProgressBar()
        view.showResendText()
        view.showToastMessage("Error, check your email and try again :(")
    }

    override fun onRequestResetPasswordEmailSuccess() {
        view.hideProgressBar()
        view.showResendText()
        showResendSuccessDialog()
    }

    /**
     * Reads the whole body as bytes and maps it to DsInvitationTokenResponse; must run off the UI
     * thread because reading the body does I/O.
     */
    @WorkerThread
    @VisibleForTesting
    @Throws(IOException::class)
    fun parseInvitationTokenResponse(response: Response): DsInvitationTokenResponse =
            ObjectMapperFactory.getObjectMapper().readValue(response.body()?.bytes(),
                    DsInvitationTokenResponse::class.java)

    @VisibleForTesting
    fun placeUserEmailInDescription(): String {
        val bundle = bundle!!
        return bundle.getString(DESCRIPTION_ARG).replace(EMAIL_PLACEHOLDER, "\n\n$userEmail",
                ignoreCase = false)
    }

    /**
     * Exceptions thrown in the background block, such as an IOException from post or parsing,
     * reach the first lambda, which moves to the main thread to log and toast them. Passing this
     * as the async context lets manageErrorIfResponseIsNotValid post its UI work, and the early
     * return keeps an error body from being parsed as a token.
     */
    @VisibleForTesting
    fun requestInvitationToken(digits: String, temporaryPinToken: String) {
        doAsync({ error: Throwable ->
            AndroidSchedulers.mainThread().scheduleDirect {
                logWarning(error.message)
                view.showToastMessage(error.message)
            }
        }) {
            val remoteUrlLoader = RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() +
                    "/tokens/invitations/validate")
            val response = remoteUrlLoader.post(getQueryParams(digits, temporaryPinToken))
            if (!manageErrorIfResponseIsNotValid(remoteUrlLoader, response, this)) return@doAsync
            val dsInvitationTokenResponse = parseInvitationTokenResponse(response)
            uiThread { signInSuccess(dsInvitationTokenResponse.token) }
        }
    }

    /**
     * Account activations and standard ones both fall to the email task, using the type's legacy
     * mode.
     */
    @VisibleForTesting
    fun resendActionDependingFromActivationType() {
        when {
            isRecoverPassword -> requestResetPasswordEmail(userEmail, appSchemeId)
            isPublicActivation -> resendPublicActivationForm()
            else -> activateByEmail(activationType.legacyMode)
        }
    }

    /**
     * Offline, only the dialog shows and nothing is sent. Online, the resend text is hidden and
     * the progress bar shown, and every completion callback above restores both.
     */
    override fun resendClicked() {
        if (isDeviceOnline()) {
            view.hideResendText()
            view.showProgressBar()
            resendActionDependingFromActivationType()
        } else {
            view.showNoInternetDialog()
        }
    }

    /**
     * Brings back the resend text once the countdown from onActivationEmailSuccess ends.
     */
    override fun resendCountDownComplete() {
        view.displayResendText(bundle?.getString(RESEND_TEXT_ARG, ""))
    }

    /**
     * A task runs only when the activation type has an endpoint; the bundle must then hold the
     * form params as a HashMap of strings, or the cast throws.
     */
    @VisibleForTesting
    fun resendPublicActivationForm() {
        val endPoint = activationType.endpoint
        if (endPoint != null) {
            val params = bundle!!.getSerializable(PUBLIC_LOGIN_PARAMS_ARG) as
                    HashMap<String, String>
            activationPublicLoginTask(endPoint, params).execute()
        }
    }

    /**
     * These setters let tests set the state that init normally fills from the bundle.
     */
    @VisibleForTesting
    fun setActivationType(activationType: ActivationInfo.ActivationType) {
        this.activationType = activationType
    }

    @VisibleForTesting
    fun setIsPublicActivation(isPublicActivation: Boolean) {
        this.isPublicActivation = isPublicActivation
    }

    @VisibleForTesting
    fun setIsRecoverPassword(isRecoverPassword: Boolean) {
        this.isRecoverPassword = isRecoverPassword
    }

    @VisibleForTesting
    fun setUserEmail(userEmail: String) {
        this.userEmail = userEmail
    }

    /**
     * Each of these four methods puts one translated message key into the view's invalid-code text
     * slot.
     */
    @VisibleForTesting
    fun showInvalidPinCodeLimitReachedText() {
        view.displayInvalidCodeText(findTranslation("activation.email_login_screen.invalid_pin_code_limit"))
    }

    @VisibleForTesting
    fun showInvalidPinCodeText() {
        view.displayInvalidCodeText(findTranslation("activation.email_login_screen.invalid_pin_code"))
    }

    @VisibleForTesting
    fun showPinCodeExpiredText() {
        view.displayInvalidCodeText(findTranslation("activation.email_login_screen.expired_pin_code"))
    }

    @VisibleForTesting
    fun showPinRequestLimitReachedText() {
        view.displayInvalidCodeText(findTranslation("activation.email_login_screen.reached_limit_pin_code"))
    }

    /**
     * The question text is shown only before a PIN token exists, i.e. while the screen is still in
     * its email-only state.
     */
    @VisibleForTesting
    fun showQuestionTextEventually(bundle: Bundle) {
        if (temporaryPinToken.isBlank()) {
            val questionText = bundle.getString(QUESTION_TEXT_ARG, "")
            view.displayQuestionText(questionText)
        }
    }

    /**
     * The type's own dialog keys are used when set; otherwise default keys are used, and all of
     * them go through findTranslation.
     */
    @VisibleForTesting
    fun showResendSuccessDialog() {
        val title = findTranslation(activationType.emailResendDialogTitle ?:
                "activation.email_login_screen.dialog_title")
        val message = findTranslation(activationType.emailResendDialogMessage ?:
                "activation.email_login_screen.dialog_message")
        val okButtonText = findTranslation("general.ok")
        view.showDialog(title, message, okButtonText)
    }

    /**
     * A code not listed leaves the error text unchanged, though signInFailed still shows the
     * invalid-code layout.
     */
    @VisibleForTesting
    fun showUserErrorMessage(error: Int) {
        // Error codes reported by the directory service
        when (error) {
            1162 -> showPinRequestLimitReachedText()
            1159 -> showPinCodeExpiredText()
            1161 -> showInvalidPinCodeText()
            1163 -> showInvalidPinCodeLimitReachedText()
        }
    }

    /**
     * Order matters: analytics first, then the error layout and its message, then the PIN fields
     * are cleared after CLEAR_PIN_DELAY_MILLIS.
     */
    @UiThread
    @VisibleForTesting
    fun signInFailed(error: Int) {
        val activationType = activationType.getType()
        trackAnalyticPinActivationEvent(activationType, LoginProperty.State.Ko, error)
        view.showInvalidCodeLayout()
        showUserErrorMessage(error)
        view.clearPinFields(CLEAR_PIN_DELAY_MILLIS)
    }

    /**
     * Records the successful activation before storing the account, so the event is tracked even
     * if storing later fails.
     */
    @VisibleForTesting
    fun signInSuccess(successToken: String) {
        val activationType = activationType.getType()
        trackAnalyticPinActivationEvent(activationType, LoginProperty.State.Ok)
        storeEmailAccountAndShowInvitations(userEmail, successToken)
    }

    @VisibleForTesting
    fun storeEmailAccountAndShowInvitations(email: String, token: String) {
        // The event list opens only after the account is stored; an error from the store is only
        // logged here, so the screen stays as it is.
        MeDoc.get()
                .flatMapCompletable { it.storeEmailAccount(email, token) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action {
                    view.showEventListFragment(email)
                }, Consumer { error ->
                    logWarning(error.message)
                })
    }

    @VisibleForTesting
    fun updateTemporaryToken(temporaryToken: String) {
        this.temporaryPinToken = temporaryToken
    }

    /**
     * Uses whatever token is stored when this is called, so a token from a later resend replaces
     * the one read in init.
     */
    override fun validateDigits(digits: CharSequence) {
        requestInvitationToken(digits.toString(), temporaryPinToken)
    }

    /**
     * Runs only with a bundle; the description relies on userEmail, so init must have run. The
     * resend text is shown immediately here, with no countdown.
     */
    override fun viewReady() {
        val bundle = bundle
        bundle?.let {
            val title = it.getString(TITLE_ARG, "")
            view.displayTitleText(title)
            view.displayDescriptionText(placeUserEmailInDescription())
            showQuestionTextEventually(it)
            view.hideProgressBar()
            view.displayOpenEmailText(it.getString(BUTTON_TEXT_ARG, ""))
            view.displayResendText(it.getString(RESEND_TEXT_ARG, ""))
        }
    }
}
