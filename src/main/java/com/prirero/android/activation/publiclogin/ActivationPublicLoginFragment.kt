/*
 * Fragment that renders a public-login activation form built at runtime by its presenter. The
 * presenter is created in onCreate, and init() is called in onCreateView only after every view
 * reference is bound, because the presenter may immediately call back to add fields or set texts.
 * Fields go into formContainer, and values and errors are later reached by finding the view whose
 * tag equals the field id. Text edits and checkbox clicks are forwarded to the presenter, which
 * decides on validation, button state and submission.
 */
package com.prirero.android.activation.publiclogin

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputLayout
import com.prirero.android.R
import com.prirero.android.activation.ActivationSpinnerAdapterNew
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessFragment
import com.prirero.android.helpers.AppHelper
import com.prirero.android.helpers.ErrorUiNotifier
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.models.ActivationInfo

/**
 * Declared open so it can be subclassed.
 */
open class ActivationPublicLoginFragment : ActivationPageFragment(), ActivationPublicLoginContract.View {

    private lateinit var formContainer: LinearLayout
    private lateinit var prireRoPolicyContainer: LinearLayout
    private lateinit var presenter: ActivationPublicLoginContract.Presenter

    private fun initListeners() {
        // setOnClickListener replaces any earlier listener, so calling this on every onStart does
        // not stack handlers. Presses while isButtonEnabled is false are ignored.
        button.setOnClickListener {
            if (isButtonEnabled)
                presenter.buttonClicked()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateView, which calls presenter.init().
        presenter = ActivationPublicLoginPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_public_activation, null)
        formContainer = rootView.findViewById(R.id.formContainer)
        prireRoPolicyContainer = rootView.findViewById(R.id.prireRoPolicyContainer)
        button = rootView.findViewById(R.id.button)
        titleTextView = rootView.findViewById(R.id.titleTextView)
        descriptionTextView = rootView.findViewById(R.id.descriptionTextView)
        // Called last so that presenter callbacks find button, titleTextView and
        // descriptionTextView already assigned.
        presenter.init()
        return rootView
    }

    override fun onStart() {
        super.onStart()
        initListeners()
    }

    override fun addSpinnerInputField(id: String, values: List<ActivationInfo.Value>, label: String) {
        val spinner = createSpinnerInputField(id, values, label)
        formContainer.addView(spinner)
    }

    override fun addTextInputField(fieldType: ActivationInfo.Field.FieldType, id: String, placeholder: String) {
        val textInput = createTextInputField(fieldType, id, placeholder)
        // The watcher is attached before the field is added, so the presenter sees every edit from
        // the start.
        addTextInputListener(textInput)
        formContainer.addView(textInput)
    }

    override fun onPolicyCheckBoxClicked() {
        presenter.policyCheckBoxClicked()
    }

    /**
     * A TextInputLayout yields its text. A Spinner yields the identifier of the selected item from
     * the adapter stored under the same id in activationSpinnerDataAdapters. A missing view, a
     * missing adapter or a null identifier all end as "".
     */
    override fun getValueFromViewWithTag(id: String): String {
        val view = formContainer.findViewWithTag<View>(id)
        val input =
                when (view) {
                    is TextInputLayout -> view.editText?.text.toString()
                    is Spinner -> {
                        val adapter = activationSpinnerDataAdapters[id] as ActivationSpinnerAdapterNew?
                        if (adapter != null) {
                            val activationSpinnerValue = adapter.getItem(view.selectedItemPosition)
                            activationSpinnerValue?.identifier
                        } else {
                            ""
                        }
                    }
                    else -> ""
                }
        return input.orEmpty()
    }

    private fun addTextInputListener(textInput: TextInputLayout) {
        // Only onTextChanged reports, so the presenter is notified on every character change.
        textInput.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                presenter.textInputValueChanged()
            }

            override fun afterTextChanged(editable: Editable) {
            }

        })
    }

    override fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>) {
        val view = createPrireRoPolicyView(legalRequirements)
        prireRoPolicyContainer.addView(view)
    }

    override fun showErrorOnTextInputFieldWithTag(id: String, errorMessage: String) {
        // Does nothing if no TextInputLayout carries that tag.
        formContainer.findViewWithTag<TextInputLayout>(id)?.let {
            it.isErrorEnabled = true
            it.error = errorMessage
        }
    }

    override fun clearErrorOnTextInputFieldWithId(id: String) {
        formContainer.findViewWithTag<TextInputLayout>(id)?.let {
            it.isErrorEnabled = false
            // Disables the error state and empties the error text, undoing
            // showErrorOnTextInputFieldWithTag.
            it.error = ""
        }
    }

    override fun showActivationSuccess(bundle: Bundle) {
        // The bundle built by the caller is passed unchanged as the success fragment's arguments.
        val fragment = ActivationEmailSuccessFragment().apply {
            arguments = bundle
        }
        showFragment(fragment, "email_login_success_fragment", true)
    }

    override fun showActivationError() {
        // The dialog is deferred until AppHelper reports the app as visible; the fragment manager
        // passed to the callback is not used.
        AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
            override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                ErrorUiNotifier.showDialog(1601, "instantiation.activation_assistance")
            }
        })
    }
}
