/*
 * Drives the third-party-login activation screen: it builds form inputs from the activation type's
 * field definitions, checks the required fields and policy acceptance, and posts the entered
 * values to the type's endpoint through an ActivationFormTask. On a successful reply, the body is
 * parsed as a TplInvitationResponse off the main thread. Back on the UI thread, the presenter
 * stores the account, activates with the URL query and then installs a single event or opens the
 * event list. formHashMap is filled by addInputFields during init, and buttonClicked relies on it,
 * because validation and value collection both iterate that map.
 */
package com.prirero.android.activation.thirdpartylogin

import androidx.annotation.VisibleForTesting
import androidx.fragment.app.FragmentManager

import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.activation.data.TplInvitationResponse
import com.prirero.android.helpers.AppHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.InvitationResponse
import com.prirero.android.models.MeDoc
import com.prirero.android.tasks.ActivationFormTask
import com.prirero.android.utils.ObjectMapperFactory
import com.prirero.android.utils.analytics.properties.LoginProperty

import io.reactivex.android.schedulers.AndroidSchedulers

import okhttp3.Response

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import timber.log.Timber

class ActivationThirdPartyLoginPresenter(private val view: ActivationThirdPartyLoginContract.View) : ActivationPagePresenter(view), ActivationThirdPartyLoginContract.Presenter {
    /**
     * The activation type is looked up once, at construction, and supplies the form, endpoint and
     * labels for the whole screen.
     */
    private val activationType = getActivationType(ActivationInfo.Type.ThirdPartyLogin.id)
    /**
     * Maps each view tag to its field definition; it stays empty until init runs addInputFields.
     */
    private val formHashMap = HashMap<String, ActivationInfo.Field>()

    @VisibleForTesting
    fun activateWithPublicExtraEventually(invitationResponse: InvitationResponse?) {
        // A null response or a null URL becomes an empty string, so no activation is attempted.
        val url = invitationResponse?.url ?: ""
        if (url.isNotEmpty()) {
            // substringAfter returns the whole string when there is no "?", so "a?k=v" gives "k=v"
            // but "abc" gives "abc".
            val publicExtra = url.substringAfter("?")
            activateByCode(publicExtra)
        }
    }

    @VisibleForTesting
    fun addInputFields(page: ActivationInfo.ActivationType) {
        // Fields are added in the order of their sorted field definitions
        val form = page.form
        // The pairs are sorted by the Field values, and toMap keeps that order, so the inputs
        // appear on screen in field order.
        form.toList().sortedBy { (it).second }.toMap().forEach { (key, value) ->
            formHashMap[key] = value

            // Select fields become spinners offering the field's allowed values, and every other
            // type becomes a text input.
            if (ActivationInfo.Field.FieldType.fromString(value.type) == ActivationInfo.Field.FieldType.Select) {
                view.addSpinnerInputField(key, value.values, value.label)
            } else {
                view.addTextInputField(ActivationInfo.Field.FieldType.fromString(value.type), key, value.placeholder)
            }
        }
    }

    @VisibleForTesting
    fun addPrireRoPolicies() {
        // When there are policies, the button stays disabled until policyCheckBoxClicked finds
        // them all accepted.
        if (legalRequirements.isNotEmpty()) {
            view.addPrireRoPolicies(legalRequirements)
            view.disableButton()
        } else {
            view.enableButton()
        }
    }

    override fun buttonClicked() {
        // Validation stops at the first required field left blank and shows its error, so nothing
        // is sent.
        if (validateTextInputFields()) {
            storePrireRoPoliciesIdsAccepted()
            val endPoint = activationType.endpoint
            val tagValueMap = getTagValueMap()
            sendForm(endPoint, tagValueMap)
        }
    }

    @VisibleForTesting
    fun getTagValueMap(): Map<String, String> {
        val tagValueMap = HashMap<String, String>()
        formHashMap.forEach {
            tagValueMap[it.key] = view.getValueFromViewWithTag(it.key)
        }
        return tagValueMap
    }

    fun getView() = view

    override fun init() {
        addInputFields(activationType)
        // Existing policies are cleared before addPrireRoPolicies decides whether the button
        // starts enabled.
        clearAllPrireRoPolicies()
        addPrireRoPolicies()
        view.hideProgressBar()
        // These fallback translation keys are used when the activation type has no title, text or
        // continue label of its own.
        view.displayTitleText(findTranslation(activationType.title ?: "activation.tpl_login_screen.title"))
        view.displayDescriptionText(findTranslation(activationType.text ?: "activation.tpl_login_screen.text"))
        view.displayButtonText(findTranslation(activationType.continueLabel ?: "instantiation.continue_button_title"))
    }

    @VisibleForTesting
    fun installEventOrOpenEventList(invitationResponse: InvitationResponse?) {
        val invitations = invitationResponse?.invitations
        // Exactly one invitation installs directly, while zero, several or a null list opens the
        // event list for the account.
        if (invitations != null && invitations.size == 1) {
            view.installEvent(invitations[0].actcode)
        } else {
            view.openEventList(invitationResponse?.account)
        }
    }

    @VisibleForTesting
    fun manageThirdPartyLoginResponse(response: Response, endPoint: String, params: Map<String, String>) {
        // Parsing the body is blocking IO, so it runs in the background and only view work returns
        // to the UI thread; body()!! throws if the body is null.
        doAsync {
            val tplInvitationResponse = ObjectMapperFactory.getObjectMapper()
                    .readValue(response.body()!!.byteStream(), TplInvitationResponse::class.java)
            uiThread {
                view.showButton()
                view.hideProgressBar()
                // The account is stored first, then the URL activation runs, and the
                // install-or-list step comes last.
                storeThirdPartyLoginAccountEventually(tplInvitationResponse, endPoint, params)
                activateWithPublicExtraEventually(tplInvitationResponse)
                installEventOrOpenEventList(tplInvitationResponse)
            }
        }
    }

    @VisibleForTesting
    fun newActivationError() {
        trackAnalyticLoginEvent(ActivationInfo.Type.ThirdPartyLogin, LoginProperty.State.Ko)
        view.showButton()
        view.hideProgressBar()
    }

    @VisibleForTesting
    fun newActivationSuccess(response: Response, endPoint: String, params: Map<String, String>) {
        if (response.isSuccessful) {
            trackAnalyticLoginEvent(ActivationInfo.Type.ThirdPartyLogin, LoginProperty.State.Ok)
            manageThirdPartyLoginResponse(response, endPoint, params)
        } else {
            // A 401 is tracked as 1704 and any other failure as 1703, so for example a 500 gives
            // 1703.
            val errorCode = if (response.code() != 401) 1703 else 1704
            trackAnalyticLoginEvent(ActivationInfo.Type.ThirdPartyLogin, LoginProperty.State.Ko, errorCode)
            view.showButton()
            view.hideProgressBar()
            view.showActivationError(response.code())
        }
    }

    override fun policyCheckBoxClicked() {
        if (areAllPrireRoPolicesAccepted()) view.enableButton() else view.disableButton()
    }

    override fun sendForm(endPoint: String?, params: Map<String, String>) {
        // With a null endpoint nothing happens, and the button stays visible.
        endPoint?.let { endPointValue ->
            view.hideButton()
            view.showProgressBar()
            newActivationThirdPartyLoginTask(endPointValue, params).execute()
        }
    }

    @VisibleForTesting
    fun storeThirdPartyLoginAccountEventually(tplInvitationResponse: TplInvitationResponse, endPoint: String, params: Map<String, String>) {
        // An empty account name skips storing the account.
        if (tplInvitationResponse.accountName.isNotEmpty()) {
            MeDoc.get().subscribe({ meDoc ->
                meDoc.storeThirdPartyLoginAccount(tplInvitationResponse.accountName, endPoint, params)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe()
            }, { Timber.e(it) })
        }
    }

    @VisibleForTesting
    fun validateTextInputFields(): Boolean {
        formHashMap.forEach { formEntry ->
            val value = view.getValueFromViewWithTag(formEntry.key)
            // Optional fields may be left blank, and whitespace-only input counts as blank.
            if (!formEntry.value.optional && value.isBlank()) {
                val errorMessage = trHelper.findBundled("activation.mandatory_field_error")
                view.showErrorOnTextInputFieldWithTag(formEntry.key, errorMessage)
                return false
            }
        }
        return true
    }

    /**
     * Each call builds a new task that captures the endpoint and params, and both are passed back
     * to newActivationSuccess.
     */
    private fun newActivationThirdPartyLoginTask(endpoint: String, params: Map<String, String>) = object : ActivationFormTask(endpoint, params) {

        override fun onSuccess(response: Response) {
            // The result is routed through AppHelper.onActivityVisible before any presenter method
            // touches the view.
            AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
                override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                    newActivationSuccess(response, endpoint, params)
                }
            })
        }

        override fun onError(t: Throwable) {
            AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
                override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                    newActivationError()
                }
            })
        }
    }
}
