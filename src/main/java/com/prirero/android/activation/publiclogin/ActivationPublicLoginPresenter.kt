/*
 * Drives a public-login activation screen: it asks the view to build one input per field of the
 * public-login activation type, plus any policy checkboxes, and enables the button only while
 * every non-optional field is filled and all policies are accepted. On submit it reads each
 * field's value by tag and posts the values to the type's endpoint through an ActivationFormTask.
 * Task callbacks wait until the app is visible. A successful response is parsed off the main
 * thread and then either activates by a code taken from a returned URL or shows a confirmation
 * screen. formHashMap, filled by addInputFields, is the state that validation and value collection
 * iterate.
 */
package com.prirero.android.activation.publiclogin

import android.os.Bundle

import androidx.annotation.VisibleForTesting
import androidx.fragment.app.FragmentManager

import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.activation.data.DsPublicLoginExtraResponse
import com.prirero.android.helpers.AppHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.tasks.ActivationFormTask
import com.prirero.android.utils.ObjectMapperFactory
import com.prirero.android.utils.analytics.properties.LoginProperty

import okhttp3.Response

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ActivationPublicLoginPresenter(val view: ActivationPublicLoginContract.View) :
        ActivationPagePresenter(view), ActivationPublicLoginContract.Presenter {

    private val activationType: ActivationInfo.ActivationType
    /**
     * Maps each view tag to its field definition; while empty, validation passes and
     * getTagValueMap returns an empty map.
     */
    private var formHashMap: HashMap<String, ActivationInfo.Field>

    init {
        activationType = getActivationType(ActivationInfo.Type.PublicLogin.id)
        formHashMap = HashMap()
    }

    @VisibleForTesting
    fun setFormHashMap(formHashMap: HashMap<String, ActivationInfo.Field>) {
        this.formHashMap = formHashMap
    }

    @VisibleForTesting
    fun addInputFields(activationType: ActivationInfo.ActivationType) {
        // Fields are ordered by Field's own ordering and toMap keeps that order, so the view
        // receives inputs sorted; formHashMap itself, being a HashMap, does not keep that order.
        activationType.form.toList().sortedBy { (_, field) -> field }.toMap().forEach { (tag, field) ->
            formHashMap.put(tag, field)

            // Select fields become spinners built from the field's values and label; every other
            // type becomes a text input of the parsed type with its placeholder.
            if (ActivationInfo.Field.FieldType.fromString(field.type) == ActivationInfo.Field.FieldType.Select) {
                view.addSpinnerInputField(tag, field.values, field.label)
            } else {
                view.addTextInputField(ActivationInfo.Field.FieldType.fromString(field.type), tag, field.placeholder)
            }
        }
    }

    @VisibleForTesting
    fun addPrireRoPolicies() {
        // The policy section is added only when the inherited legalRequirements list has entries.
        if ((legalRequirements.isNotEmpty())) {
            view.addPrireRoPolicies(legalRequirements)
        }
    }

    /**
     * getActivationSuccessBundle obtains its Bundle only through this method, so overriding it
     * replaces the Bundle the success screen receives.
     */
    @VisibleForTesting
    fun bundleFactory(): Bundle {
        return Bundle()
    }

    //region INTERFACE METHODS
    override fun buttonClicked() {
        // Submission needs every non-optional field to be non-blank; the accepted policy ids are
        // stored before the request is built.
        if (validateMandatoryInputFields()) {
            storePrireRoPoliciesIdsAccepted()
            sendForm(activationType.endpoint, getTagValueMap())
        }
    }

    override fun init() {
        addInputFields(activationType)
        clearAllPrireRoPolicies()
        addPrireRoPolicies()
        // The button starts disabled and changes only through enableOrDisableButton on later input
        // or checkbox events.
        view.disableButton()
        // When the activation type has no title or text, a fixed translation key is used instead.
        view.displayTitleText(findTranslation(activationType.title
                ?: "activation.public_login_screen.title"))
        view.displayDescriptionText(findTranslation(activationType.text
                ?: "activation.public_login_screen.text"))
        view.displayButtonText(findTranslation("general.continue"))

    }

    override fun policyCheckBoxClicked() {
        enableOrDisableButton()
    }

    override fun sendForm(endPoint: String?, params: Map<String, String>) {
        // A null endpoint sends nothing and shows no error.
        endPoint?.let { newActivationPublicLoginTask(endPoint, params).execute() }
    }

    override fun textInputValueChanged() {
        enableOrDisableButton()
    }
    //endregion INTERFACE METHODS

    //region PRIVATE METHODS
    @VisibleForTesting
    fun enableOrDisableButton() {
        // For example, with all policies accepted but one mandatory field blank, the button stays
        // disabled.
        if (validateMandatoryInputFields() && areAllPrireRoPolicesAccepted())
            view.enableButton()
        else
            view.disableButton()
    }

    @VisibleForTesting
    fun getActivationSuccessBundle(email: String, params: HashMap<String, String>): Bundle {
        return bundleFactory().apply {
            putString("title", findBundledTranslation("activation.public_login_screen.confirmation_title"))
            putString("message", findBundledTranslation("activation.public_login_screen.confirmation_text"))
            putString("user_email", email)
            putString("button_text", findBundledTranslation("activation.public_login_screen.confirmation_open_email_button"))
            putString("question_text", findBundledTranslation("activation.public_login_screen.confirmation_secondary_text"))
            putString("resend_text", findBundledTranslation("activation.public_login_screen.confirmation_secondary_button_title"))
            putBoolean("is_public_activation", true)
            // The submitted field values travel with the confirmation data under this key.
            putSerializable("public_login_params", params)
        }
    }

    @VisibleForTesting
    fun getTagValueMap(): Map<String, String> {
        val map = HashMap<String, String>()
        // Values are read from the view at call time, one entry per tag in formHashMap.
        formHashMap.forEach { (tag, _) ->
            map[tag] = view.getValueFromViewWithTag(tag)
        }
        return map
    }

    @VisibleForTesting
    fun grabPublicLoginExtraActivationCode(dsPublicLoginExtraResponse: DsPublicLoginExtraResponse): String {
        // substringAfterLast returns everything after the last "?", so "a/b?x1" gives "x1"; a URL
        // with no "?" is returned whole, which still counts as a non-empty code.
        return if (dsPublicLoginExtraResponse.url.isNotEmpty()) dsPublicLoginExtraResponse.url.substringAfterLast("?")
        else ""
    }

    @VisibleForTesting
    fun managePublicLoginResponse(response: Response, params: Map<String, String>) {
        // The body is read and parsed on a background thread; only the branch between code
        // activation and confirmation runs on the UI thread.
        doAsync {
            val objectMapper = ObjectMapperFactory.getObjectMapper()
            val dsPublicLoginExtraResponse = objectMapper.readValue(response.body()!!.bytes(), DsPublicLoginExtraResponse::class.java)

            uiThread {
                val code = grabPublicLoginExtraActivationCode(dsPublicLoginExtraResponse)
                if (code.isNotEmpty()) {
                    activateByCode(code)
                } else {
                    // A missing email becomes an empty string in the confirmation bundle.
                    onActivationSuccess(params["email"]
                            ?: "", params as HashMap<String, String>)
                }
            }
        }
    }

    @VisibleForTesting
    fun newActivationError() {
        // Used for transport failures, so it records the failed login itself before showing the
        // error.
        trackAnalyticLoginEvent(ActivationInfo.Type.PublicLogin, LoginProperty.State.Ko)
        view.showActivationError()
    }

    @VisibleForTesting
    fun newActivationPublicLoginTask(endpoint: String, params: Map<String, String>): ActivationFormTask {
        return object : ActivationFormTask(endpoint, params) {
            override fun onSuccess(response: Response) {
                // Both callbacks are deferred until the app is visible; the FragmentManager passed
                // in is ignored.
                AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
                    override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                        newActivationSuccess(response, params)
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

    @VisibleForTesting
    fun newActivationSuccess(response: Response, params: Map<String, String>) {
        // A response that arrives but is not successful is tracked as failed. A successful one is
        // tracked as Ok before its body is parsed.
        if (response.isSuccessful) {
            trackAnalyticLoginEvent(ActivationInfo.Type.PublicLogin, LoginProperty.State.Ok)
            managePublicLoginResponse(response, params)
        } else {
            trackAnalyticLoginEvent(ActivationInfo.Type.PublicLogin, LoginProperty.State.Ko)
            // onActivationError does no tracking of its own, so the Ko event is recorded here.
            onActivationError()
        }
    }

    @VisibleForTesting
    fun onActivationError() {
        view.showActivationError()
    }

    @VisibleForTesting
    fun onActivationSuccess(email: String, params: HashMap<String, String>) {
        view.showActivationSuccess(getActivationSuccessBundle(email, params))
    }

    @VisibleForTesting
    fun validateMandatoryInputFields(doOthersCheck: Boolean = false): Boolean {
        formHashMap.forEach { (tag, field) ->
            if (!field.optional && view.getValueFromViewWithTag(tag).isBlank())
                return false
        }

        return true
    }
}
//endregion PRIVATE METHODS
