/*
 * Hosts the password-recovery screen as a passive view. It builds its presenter in onCreate from
 * the user_email argument and the app scheme id, binds its widgets and calls presenter.init in
 * onCreateView, then attaches click and text listeners in onStart. User input goes to the
 * presenter, which updates the widgets back through the contract methods. On success, the
 * presenter's bundle becomes the arguments of the email success fragment.
 */
package com.prirero.android.activation.accountlogin.recoverpassword

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputLayout
import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessFragment

class ActivationAccountRecoverPasswordFragment : ActivationPageFragment(), ActivationAccountRecoverPasswordContract.View {

    companion object {
        const val USER_EMAIL_ARG = "user_email"
    }

    private lateinit var presenter: ActivationAccountRecoverPasswordContract.Presenter

    private lateinit var emailTextInput: TextInputLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument or bundle gives an empty string, so the presenter always receives a
        // non-null email.
        val email = arguments?.getString(USER_EMAIL_ARG) ?: ""

        presenter = ActivationAccountRecoverPasswordPresenter(email, mApp.appSchemeId, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_account_recover_password, null)

        titleTextView = view.findViewById<TextView>(R.id.titleTextView)
        descriptionTextView = view.findViewById<TextView>(R.id.descriptionTextView)
        emailTextInput = view.findViewById(R.id.emailTextInput)
        button = view.findViewById<Button>(R.id.button)
        progressBar = view.findViewById<ProgressBar>(R.id.progressBar)

        // Runs only after every widget is bound, so any view method the presenter calls during
        // init finds its widgets set.
        presenter.init()

        return view
    }

    override fun onStart() {
        super.onStart()

        // Listeners are attached here rather than in onCreateView, once the widgets already exist.
        initListeners()
    }

    private fun initListeners() {
        button.setOnClickListener {
            // Clicks while the base fragment marks the button disabled are dropped, so the
            // presenter sees only enabled clicks.
            if (isButtonEnabled) {
                presenter.buttonClicked()
            }
        }

        emailTextInput.getEditText()?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Fires on every edit, including paste and calls to setEditText via
                // setEmailInputValue.
                presenter.emailInputValueChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })
    }

    override fun showErrorOnEmailInputField(errorMessage: String) {
        // Error display is switched on before the message is set.
        emailTextInput.isErrorEnabled = true
        emailTextInput.error = errorMessage
    }

    override fun displayEmailInputHint(emailInputHint: String) {
        emailTextInput.hint = emailInputHint
    }

    override fun getEmailInputValue(): String {
        return emailTextInput.getEditText()?.text.toString()
    }

    override fun setEmailInputValue(email: String) {
        emailTextInput.getEditText()?.setText(email)
    }

    override fun showRecoverSuccess(bundle: Bundle) {
        val emailSuccessFragment: Fragment = ActivationEmailSuccessFragment()
        emailSuccessFragment.arguments = bundle
        showFragment(emailSuccessFragment, "email_login_success_fragment", true)
    }
}
