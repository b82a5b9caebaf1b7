/*
 * Shows the third-party login activation page as a form that an
 * ActivationThirdPartyLoginPresenter, created in onCreate, builds at runtime. Text and spinner
 * fields go into formContainer, and policy views go into their own container. Each field is later
 * found by its tag so its value can be read or an error shown or cleared. onCreateView binds the
 * inherited views before presenter.init, and onStart attaches the click listener. openEventList
 * and showActivationError defer their UI work until AppHelper reports the app visible.
 */
package com.prirero.android.activation.thirdpartylogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.fragment.app.FragmentManager

import com.google.android.material.textfield.TextInputLayout
import com.prirero.android.R
import com.prirero.android.PrireRoApplication
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.eventlist.EventListFragment
import com.prirero.android.fragments.sync.SyncFragment
import com.prirero.android.fragments.sync.data.SyncParams
import com.prirero.android.helpers.AppHelper
import com.prirero.android.helpers.ErrorUiNotifier
import com.prirero.android.helpers.FragmentHelper
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.models.ActivationInfo

class ActivationThirdPartyLoginFragment : ActivationPageFragment(), ActivationThirdPartyLoginContract.View {

    private lateinit var presenter: ActivationThirdPartyLoginContract.Presenter

    private lateinit var formContainer: LinearLayout
    private lateinit var prireRoPolicyContainer: LinearLayout

    /**
     * Clicks on a disabled button are ignored and never reach the presenter.
     */
    private fun initListeners() {
        button.setOnClickListener {
            if (isButtonEnabled) {
                presenter.buttonClicked()
            }
        }
    }

    override fun addTextInputField(fieldType: ActivationInfo.Field.FieldType, id: String, placeholder: String) {
        val textInputLayout = createTextInputField(fieldType, id, placeholder)
        formContainer.addView(textInputLayout)
    }

    override fun addSpinnerInputField(id: String, values: List<ActivationInfo.Value>, label: String) {
        val spinner = createSpinnerInputField(id, values, label)
        formContainer.addView(spinner)
    }

    override fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>) {
        val policyView = createPrireRoPolicyView(legalRequirements)
        prireRoPolicyContainer.addView(policyView)
    }

    override fun showErrorOnTextInputFieldWithTag(id: String, errorMessage: String) {
        // The as? cast turns a missing tag or a non-text view, such as a spinner, into null, so no
        // error is shown.
        val textInputLayout = formContainer.findViewWithTag<View>(id) as? TextInputLayout
        textInputLayout?.isErrorEnabled = true
        textInputLayout?.error = errorMessage
    }

    override fun clearErrorOnTextInputFieldWithId(id: String) {
        // A tag that matches no view gives null, leaving nothing to clear.
        val textInputLayout = formContainer.findViewWithTag<View>(id) as TextInputLayout?
        textInputLayout?.isErrorEnabled = false
        textInputLayout?.error = ""
    }

    override fun getValueFromViewWithTag(id: String): String {
        // The result stays empty when the tag matches no view, when the view is of another type,
        // or when the spinner has no adapter or item for this id.
        var value = ""
        val view = formContainer.findViewWithTag<View>(id)
        if (view is TextInputLayout) {
            value = view.editText?.text.toString()
        } else if (view is Spinner) {
            val key = id
            // Spinner choices live in the adapter registered under the field id. The selected
            // position is mapped to that item's identifier, which becomes the returned value.
            val adapter = activationSpinnerDataAdapters[key]
            val selectedValue = adapter?.getItem(view.selectedItemPosition)?.identifier
            if (selectedValue != null) {
                value = selectedValue
            }
        }
        return value
    }

    override fun installEvent(activationCode: String) {
        val activity = prireRoActivity
        // The back stack and the active event are cleared first, so the sync screen starts from
        // the activation code with no earlier event selected.
        FragmentHelper.clearFragmentsBackStack(activity.supportFragmentManager)
        PrireRoApplication.getInstance().activeEvent = null
        SyncFragment.startSyncFragmentWithActCode(
            activationCode,
            SyncParams.isAnInvitation(true).openedFromEventList(true)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ActivationThirdPartyLoginPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_third_party_login_activation, null)
        formContainer = layout.findViewById(R.id.formContainer)
        prireRoPolicyContainer = layout.findViewById(R.id.prireRoPolicyContainer)
        button = layout.findViewById(R.id.continueButton)
        titleTextView = layout.findViewById(R.id.title)
        descriptionTextView = layout.findViewById(R.id.description)
        progressBar = layout.findViewById(R.id.progressBar)
        // init runs only after every view field above is bound, so whatever the presenter writes
        // through the View contract finds its view.
        presenter.init()
        return layout
    }

    override fun onPolicyCheckBoxClicked() {
        presenter.policyCheckBoxClicked()
    }

    override fun onStart() {
        super.onStart()
        initListeners()
    }

    override fun openEventList(account: String?) {
        // The work waits until AppHelper reports the app visible and supplies a FragmentManager. A
        // null account does nothing.
        AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack { override fun onAppVisible(fm: FragmentManager?) {
            account?.let {
                FragmentHelper.clearFragmentsBackStack(fm)
                val eventListFragment = EventListFragment()
                val args = Bundle()
                // The account is passed to EventListFragment as the new_account argument, and the
                // list is added over fullscreen_container under the events tag.
                args.putString("new_account", it)
                eventListFragment.arguments = args
                fm!!.beginTransaction().apply {
                    add(R.id.fullscreen_container, eventListFragment, "events")
                    commit()
                }
            }
        } })
    }

    override fun showActivationError(errorCode: Int) {
        AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack { override fun onAppVisible(currentFragmentManager: FragmentManager?) {
            // Code 401 shows the dialog keyed account.tpl.unauthorized. Any other code shows the
            // one keyed instantiation.activation_assistance.
            if (errorCode != 401) {
                ErrorUiNotifier.showDialog(1601, "instantiation.activation_assistance")
            } else {
                ErrorUiNotifier.showDialogBundled(1704, "account.tpl.unauthorized")
            }
        } })
    }
}
