/*
 * Hosts the password step of account-login activation. onCreate reads the e-mail argument and
 * builds the presenter. onCreateView then inflates the layout, binds the widgets and calls
 * presenter.init. onStart attaches listeners that forward button clicks, password edits and
 * forgot-password taps to the presenter, which drives the screen back through the View methods
 * below. This order matters: the presenter must exist before onCreateView, and the widgets must be
 * bound before init or the listeners touch them.
 */
package com.prirero.android.activation.accountlogin.password

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.prirero.android.R
import com.prirero.android.activation.accountlogin.recoverpassword.ActivationAccountRecoverPasswordFragment
import com.prirero.android.activation.activationpage.ActivationPageFragment

class ActivationAccountPasswordFragment : ActivationPageFragment(), ActivationAccountPasswordContract.View {
    private lateinit var presenter: ActivationAccountPasswordContract.Presenter
    private lateinit var passwordTextInput: TextInputLayout
    private lateinit var forgotPasswordTextView: TextView
    private lateinit var email: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_account_password_manual_activation, null)
        passwordTextInput = view.findViewById(R.id.passwordTextInput)
        forgotPasswordTextView = view.findViewById(R.id.forgotPasswordTextView)
        // These fields come from ActivationPageFragment and are set before presenter.init so the
        // presenter's view calls find them bound.
        button = view.findViewById(R.id.button)
        progressBar = view.findViewById(R.id.progressBar)

        // Called only after every lateinit widget above is assigned; calling it earlier would
        // throw on uninitialized properties.
        presenter.init()
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key give an empty string, so email is always initialized
        // before the presenter gets it.
        email = arguments?.getString(USER_EMAIL_ARG).orEmpty()
        presenter = ActivationAccountPasswordPresenter(mApp.appSchemeId, email, this)
    }

    override fun onStart() {
        super.onStart()
        // Runs after onCreateView, so the widgets the listeners attach to are already bound.
        initListeners()
    }

    override fun showErrorOnPasswordInputField(errorMessage: String) {
        passwordTextInput.isErrorEnabled = true
        passwordTextInput.error = errorMessage
    }

    override fun showForgotPasswordText() {
        forgotPasswordTextView.visibility = View.VISIBLE
    }

    override fun hideForgotPasswordText() {
        forgotPasswordTextView.visibility = View.GONE
    }

    override fun displayPasswordInputHint(passwordInputHint: String) {
        passwordTextInput.hint = passwordInputHint
        // Puts the hint on the inner EditText's content description as well, for accessibility
        // services.
        passwordTextInput.editText?.contentDescription = passwordInputHint
    }

    override fun displayForgotPasswordText(forgotPasswordText: String) {
        forgotPasswordTextView.text = forgotPasswordText
    }

    override fun getPasswordInputValue(): String {
        return passwordTextInput.editText?.text.toString()
    }

    override fun showRecoverPasswordFragment(email: String) {
        val recoverPasswordFragment = ActivationAccountRecoverPasswordFragment()
        val args = Bundle()
        args.putString(USER_EMAIL_ARG, email)
        recoverPasswordFragment.arguments = args
        // Uses the same USER_EMAIL_ARG key, so the recovery fragment gets the e-mail the same way
        // this fragment received it.
        showFragment(recoverPasswordFragment, "account_login_recover_fragment", true)
    }

    private fun initListeners() {
        button.setOnClickListener {
            // Clicks reach the presenter only while isButtonEnabled is true.
            if (isButtonEnabled) {
                presenter.buttonClicked()
            }
        }

        passwordTextInput.editText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Called on every edit of the password text, so the presenter can re-evaluate
                // after each keystroke.
                presenter.passwordInputValueChanged()
            }

            override fun afterTextChanged(editable: Editable) {}
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        })

        forgotPasswordTextView.setOnClickListener { presenter.forgotPasswordClicked() }
    }

    companion object {
        /**
         * Bundle key used both to read this fragment's e-mail and to pass it on to the recovery
         * fragment.
         */
        const val USER_EMAIL_ARG = "user_email"
    }
}
