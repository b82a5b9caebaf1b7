/*
 * Drives the event login screen of activation, using the activation type resolved from the
 * StandardPlus id. init fills the texts and starts with the button disabled, and every email,
 * password or policy change re-checks whether the button may be enabled. On a click while online
 * it stores policy acceptance and looks the code up among the stored events. A match makes the
 * view show a reopen dialog; no match builds an ActivationPlus from the type's paxField and the
 * entered email and hands it to the view.
 */
package com.prirero.android.activation.eventlogin

import androidx.annotation.VisibleForTesting
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.ActivationPlus
import com.prirero.android.models.MeDoc
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Locale

@Suppress("MagicNumber")
class ActivationEventLoginPresenter(
    val view: ActivationEventLoginContract.View
) : ActivationPagePresenter(view), ActivationEventLoginContract.Presenter {

    /**
     * Emits true as soon as any stored event's actcode equals the code exactly, and false when
     * there are no events, so the caller must uppercase first.
     */
    private fun hasEvent(activationCode: String): Single<Boolean> {
        return MeDoc.get()
            .flatMapObservable { Observable.fromIterable(it.events.values) }
            .map { it!!.actcode }
            .any { it == activationCode }
    }

    override fun buttonClicked() {
        if (isDeviceOnline()) {
            view.hideButton()
            view.showProgressBar()

            // Acceptance is stored before the lookup, so it is kept whichever branch follows.
            storePrireRoPoliciesIdsAccepted()

            val activationCode = view.passwordInputValue

            processActivationCode(activationCode)
        } else {
            view.showNoInternetDialog()
            view.hideProgressBar()
            view.showButton()
        }
    }

    @VisibleForTesting
    fun processActivationCode(activationCode: String) {
        // Only the lookup is uppercased: "abc1" is matched as "ABC1", but both branches receive
        // the raw "abc1". The result is observed on the main thread because both branches touch
        // the view.
        hasEvent(activationCode.toUpperCase(Locale.ENGLISH))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { hasEvent ->
                when (hasEvent) {
                    false -> activateWithActivationPlus(activationCode)
                    true -> showReopenEventDialog(activationCode)
                }
            }
    }

    @VisibleForTesting
    fun showReopenEventDialog(activationCode: String) {
        val dialogTitle = findBundledTranslation("instantiation.already_activated")
        val dialogDescription = findBundledTranslation("instantiation.reopen_activated_event")

        view.showReopenEventDialog(activationCode, dialogTitle, dialogDescription)
    }

    /**
     * buttonClicked hid the button and showed progress, so declining the reopen must restore both.
     */
    override fun noReopenEventButtonDialogPressed() {
        view.hideProgressBar()
        view.showButton()
    }

    @VisibleForTesting
    fun activateWithActivationPlus(activationCode: String) {
        // The email is read from the view at the moment of activation, not cached.
        val activationPlus = activationPlusFactory(activationType.paxField, view.emailInputValue)

        view.activateWithActivationPlus(activationCode, activationPlus)
    }

    @VisibleForTesting
    fun activationPlusFactory(paxField: String, email: String): ActivationPlus {
        return ActivationPlus(paxField, email)
    }

    override fun init() {
        clearAllPrireRoPolicies()
        addPrireRoPolicies()

        // Each text uses the activation type's own key when it is non-null, otherwise the default
        // event_login_screen key.
        view.displayTitleText(findTranslation(activationType.title ?: "activation.event_login_screen.title"))
        view.displayDescriptionText(findTranslation(activationType.text ?: "activation.event_login_screen.text"))
        view.displayEmailInputHint(findTranslation(activationType.emailPlaceholder ?: "activation.event_login_screen.email_placeholder"))
        view.displayPasswordInputHint(findTranslation(activationType.passwordPlaceholder ?: "activation.event_login_screen.password_placeholder"))
        view.displayButtonText(findTranslation(activationType.loginButtonTitle ?: "activation.event_login_screen.login_button_title"))

        view.hideProgressBar()
        // The button stays disabled until enableOrDisableButton finds every input and policy
        // satisfied.
        view.disableButton()
    }

    @VisibleForTesting
    fun addPrireRoPolicies() {
        if (legalRequirements.isNotEmpty()) {
            view.addPrireRoPolicies(legalRequirements)
        }
    }

    @VisibleForTesting
    fun enableOrDisableButton() {
        // isNotBlank treats whitespace-only input such as "  " as empty, so it keeps the button
        // disabled.
        if (view.emailInputValue.isNotBlank() &&
            view.passwordInputValue.isNotBlank() &&
            areAllPrireRoPolicesAccepted()) {
            view.enableButton()
        } else {
            view.disableButton()
        }
    }

    /**
     * The new value is ignored; the check reads the current values back from the view.
     */
    override fun emailInputValueChanged(emailInputValue: String) {
        enableOrDisableButton()
    }

    override fun passwordInputValueChanged(passwordInputValue: String) {
        enableOrDisableButton()
    }

    override fun policyCheckBoxClicked() {
        enableOrDisableButton()
    }

    /**
     * Resolved once per presenter and shared by init and activateWithActivationPlus.
     */
    private val activationType = getActivationType(ActivationInfo.Type.StandardPlus.id)
}
