/*
 * Runs the reset-password screen. init fills the view with translated text and starts with the
 * button disabled. Each password edit schedules a strength check that posts the password to the
 * directory service off the UI thread, caches the score per password and shows a coloured label.
 * Each edit also re-checks that the two fields match, which enables or disables the button.
 * Clicking the button posts the token and new password to the change endpoint, and the ok flag, or
 * false on any exception, chooses between returning to account login and an error dialog.
 */
package com.prirero.android.activation.accountlogin.resetpassword

import androidx.annotation.VisibleForTesting

import com.fasterxml.jackson.annotation.JsonProperty
import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.api.DirectoryService
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.utils.ObjectMapperFactory

import io.reactivex.Observable

import java.util.HashMap
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ActivationAccountResetPasswordPresenter(private val token: String,
                                              val view: ActivationAccountResetPasswordContract.View)
    : ActivationPagePresenter(view), ActivationAccountResetPasswordContract.Presenter {

    @VisibleForTesting
    val passwordStrengthCache = HashMap<String, Int?>()

    override fun init() {
        view.hideProgressBar()

        // The button stays disabled until checkPasswordsAreTheSame reports a match.
        view.disableButton()

        view.displayTitleText(findBundledTranslation("account.account_reset_password.title"))
        view.displayDescriptionText(findBundledTranslation("account.account_reset_password.subtitle"))

        view.displayPasswordInputHint(findBundledTranslation("account.account_reset_password.password"))
        view.displayPasswordConfirmationInputHint(
                findBundledTranslation("account.account_reset_password.confirm_password"))
        view.displayPasswordConfirmNotMatch(
                findBundledTranslation("account.account_reset_password.confirm_password_match"))

        view.displayButtonText(findBundledTranslation("account.account_reset_password.save_password"))
    }

    override fun passwordChanged(password: String) {
        // Wait briefly so the user can finish typing before checking the strength
        Observable.timer(500L, TimeUnit.MILLISECONDS).map {
            // The timer emits once after 500 ms and checks the password captured at this edit;
            // every edit starts its own timer, so typing "abc" queues checks for "a", "ab" and
            // "abc".
            checkPasswordStrength(password)
        }.subscribe()
    }

    override fun passwordConfirmChanged() {
        enableOrDisableButton()
    }

    override fun buttonClicked() {
        // The button stays hidden until onResetPasswordSuccess or onResetPasswordFailed shows it
        // again.
        view.hideButton()
        view.showProgressBar()
        resetPassword()
    }

    @VisibleForTesting
    fun checkPasswordStrength(password: String) {
        doAsync {
            // Runs on a background thread because a cache miss makes a blocking POST; the view
            // updates below go back to the UI thread.
            val score = calculatePasswordStrength(password)
            uiThread {
                updatePasswordDescription(score)
                // Re-evaluates the match as well, so the button state follows the latest password.
                enableOrDisableButton()
            }
        }
    }

    @VisibleForTesting
    fun enableOrDisableButton() {
        if (checkPasswordsAreTheSame()) {
            view.enableButton()
        } else {
            view.disableButton()
        }
    }

    @VisibleForTesting
    fun resetPassword() {
        doAsync {
            // Any exception while building the loader, posting or parsing becomes false, which
            // leads to the error dialog rather than a crash.
            val resetResult = try {
                val remoteUrlLoader = getResetPasswordRemoteUrlLoader()
                val params = getResetPasswordParams()
                getResetPasswordResponseSuccess(remoteUrlLoader, params)
            } catch (e: Exception) {
                false
            }

            uiThread {
                onResetPassword(resetResult)
            }
        }
    }

    @VisibleForTesting
    fun calculatePasswordStrength(password: String): Int? {
        // A hit returns the stored score; a miss posts the password and stores the result, so
        // checking "abc" twice reaches the network once.
        val score = if (passwordStrengthCache.containsKey(password)) {
            passwordStrengthCache[password]
        } else {
            val remoteUrlLoader = getPasswordStrengthRemoteUrlLoader()
            val params = getPasswordStrengthParams(password)
            val scoreFromNetwork = getPasswordStrengthResponseScore(remoteUrlLoader, params)

            passwordStrengthCache.put(password, scoreFromNetwork)
            scoreFromNetwork
        }
        return score
    }

    @VisibleForTesting
    fun checkPasswordsAreTheSame(): Boolean {
        val passwordString = view.getPasswordInputValue()
        val passwordConfirmString = view.getPasswordConfirmationInputValue()

        // A blank confirmation never counts as a match, so two empty fields keep the button
        // disabled; "pw1" and "pw1" match, "pw1" and "pw2" do not.
        val areSame = !passwordConfirmString.isBlank() && passwordConfirmString.contentEquals(passwordString)

        if (areSame) {
            view.displayPasswordConfirmMatch("Match") //TODO translation
        } else {
            view.displayPasswordConfirmNotMatch("Passwords must match") //TODO translation
        }

        return areSame
    }

    @VisibleForTesting
    fun onResetPassword(resetResult: Boolean) {
        if (resetResult) {
            onResetPasswordSuccess()
        } else {
            onResetPasswordFailed()
        }
    }

    @VisibleForTesting
    fun onResetPasswordSuccess() {
        view.hideProgressBar()
        view.showButton()
        // The progress bar and button are restored before moving on, matching the failure path.
        view.showAccountLoginFragment()
    }

    @VisibleForTesting
    fun onResetPasswordFailed() {
        view.hideProgressBar()
        view.showButton()
        // The dialog takes its title, text and button label from the recover_failed translations.
        view.showErrorDialog(findBundledTranslation("account.recover_failed.title"),
                findBundledTranslation("account.recover_failed.text"),
                findBundledTranslation("account.recover_failed.button"))
    }

    @VisibleForTesting
    fun getPasswordStrengthRemoteUrlLoader(): RemoteUrlLoader =
            RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/password/check")

    @VisibleForTesting
    fun getPasswordStrengthParams(password: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["password"] = password
        return params
    }

    @VisibleForTesting
    fun getPasswordStrengthResponseScore(remoteUrlLoader: RemoteUrlLoader, params: HashMap<String, String>): Int {
        val response = remoteUrlLoader.post(params)
        val objectMapper = ObjectMapperFactory.getObjectMapper()
        // A missing body makes the !! throw; the JSON score field is read into the response class.
        val responseObject = objectMapper.readValue(response.body()!!.bytes(), DsAccountLoginPasswordCheckResponse::class.java)
        return responseObject.score
    }

    @VisibleForTesting
    fun getResetPasswordRemoteUrlLoader(): RemoteUrlLoader =
            RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/password/change")

    @VisibleForTesting
    fun getResetPasswordParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        // The token comes from the constructor, and the new password is read from the view when
        // the request is built, not when it was typed.
        params["token"] = token
        params["newPassword"] = view.getPasswordInputValue()
        return params
    }

    @VisibleForTesting
    fun getResetPasswordResponseSuccess(remoteUrlLoader: RemoteUrlLoader, params: HashMap<String, String>): Boolean {
        val response = remoteUrlLoader.post(params)
        val objectMapper = ObjectMapperFactory.getObjectMapper()
        // A missing body throws here, which resetPassword turns into false.
        val responseObject = objectMapper.readValue(response.body()!!.bytes(), DsAccountLoginRecoveryResponse::class.java)
        return responseObject.ok
    }

    @VisibleForTesting
    fun updatePasswordDescription(score: Int?) = when (score) {
        0 -> {
            view.displayPasswordDescription(findBundledTranslation("general.password_check.low"),
                    R.color.password_strength_1)
        }
        1 -> {
            view.displayPasswordDescription(findBundledTranslation("general.password_check.medium"),
                    R.color.password_strength_2)
        }
        2 -> {
            view.displayPasswordDescription(findBundledTranslation("general.password_check.strong"),
                    R.color.password_strength_3)
        }
        else -> {
            view.displayPasswordDescription(findBundledTranslation("general.password_check.very_strong"),
                    R.color.password_strength_4)
        }
    }

    /**
     * Jackson fills score from the JSON; if the field is absent it stays 0 and displays as low.
     */
    private class DsAccountLoginPasswordCheckResponse {
        @JsonProperty("score")
        var score: Int = 0
    }

    /**
     * ok defaults to false, so a response without it counts as failure; error is parsed but not
     * read in this class.
     */
    private class DsAccountLoginRecoveryResponse {
        @JsonProperty("error")
        var error: String? = null

        @JsonProperty("ok")
        var ok: Boolean = false
    }

}
