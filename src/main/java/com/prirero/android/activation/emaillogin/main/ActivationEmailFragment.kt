/*
 * Renders the email activation page and relays user input to an ActivationEmailPresenter built
 * from the fragment arguments. onCreate creates the presenter, onCreateView binds the layout's
 * views and then calls presenter.init(), and onStart attaches the click and text listeners. The
 * presenter drives the display back through the View methods, ending in showActivationSuccess,
 * which switches to the success fragment.
 */
package com.prirero.android.activation.emaillogin.main

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessFragment
import com.prirero.android.legalrequirements.data.LegalRequirement
import java.util.ArrayList

class ActivationEmailFragment : ActivationPageFragment(), ActivationEmailContract.View {

    private lateinit var emailTextInput: TextInputLayout
    private lateinit var emailInputDescriptionTextView: TextView

    private lateinit var prireRoPolicyContainer: LinearLayout

    private lateinit var presenter: ActivationEmailContract.Presenter

    override fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>) {
        // The base class builds the policy view from the requirements, and addView appends it, so
        // each call adds another view to the container rather than replacing earlier ones.
        val v = createPrireRoPolicyView(legalRequirements)
        prireRoPolicyContainer.addView(v)
    }

    override fun displayEmailInputDescription(emailInputDescription: String?) {
        emailInputDescriptionTextView.text = emailInputDescription
    }

    override fun displayEmailInputHint(emailInputHint: String?) {
        emailTextInput.hint = emailInputHint
        // The hint doubles as the content description so accessibility services announce the same
        // text, including null when no hint is given.
        emailTextInput.editText?.contentDescription = emailInputHint
    }

    override fun getEmailInputValue(): String {
        return emailTextInput.editText?.text.toString()
    }

    private fun initListeners() {
        button.setOnClickListener {
            // Clicks made while the base class reports the button as disabled are ignored, so the
            // presenter only sees clicks on an enabled button.
            if (isButtonEnabled) {
                presenter.buttonClicked()
            }
        }

        emailTextInput.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Fires on every edit with the whole current text, so the presenter receives the full
            // value each time rather than only the changed part.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                presenter.emailInputValueChanged(s.toString())
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created here, before onCreateView, because onCreateView calls
        // presenter.init() and the presenter must already exist by then.
        presenter = ActivationEmailPresenter(arguments, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_email_activation, null)

        prireRoPolicyContainer = v.findViewById(R.id.prireRoPolicyContainer)
        emailTextInput = v.findViewById(R.id.emailTextInput)
        emailInputDescriptionTextView = v.findViewById(R.id.emailInputDescription)
        button = v.findViewById(R.id.button)
        progressBar = v.findViewById(R.id.progressBar)

        // Runs only after every lateinit view field, including the inherited button and
        // progressBar, has been assigned, so View calls made during init never touch an
        // uninitialized property.
        presenter.init()

        return v
    }

    override fun onPolicyCheckBoxClicked() {
        // Overrides the base class hook so that policy checkbox clicks reach this page's
        // presenter.
        presenter.policyCheckBoxClicked()
    }

    override fun onStart() {
        super.onStart()
        initListeners()
    }

    override fun showActivationSuccess(bundle: Bundle) {
        val fragment = ActivationEmailSuccessFragment()
        // The bundle supplied by the presenter becomes the success fragment's arguments before the
        // base class shows that fragment under its tag.
        fragment.arguments = bundle
        showFragment(fragment, "email_login_success_fragment", true)
    }

    override fun showErrorOnTextInputField(errorMessage: String) {
        // Error display is switched on before the message is set, so the layout shows the message.
        emailTextInput.isErrorEnabled = true
        emailTextInput.error = errorMessage
    }

}
