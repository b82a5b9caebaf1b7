/*
 * Hosts the reset-password page as a passive view. onCreate builds the presenter from the token
 * argument. onCreateView then inflates the layout, binds the widgets (some into fields inherited
 * from ActivationPageFragment) and calls presenter.init. onStart wires the click and text
 * listeners. Every edit in either password field goes to the presenter, which answers through the
 * display methods. Back navigation leads to the event list when this is the only fragment.
 */
package com.prirero.android.activation.accountlogin.resetpassword

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.google.android.material.textfield.TextInputLayout
import com.prirero.android.R
import com.prirero.android.activation.accountlogin.login.ActivationAccountLoginFragment
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.helpers.AppHelper
import com.prirero.android.helpers.FragmentHelper

class ActivationAccountResetPasswordFragment : ActivationPageFragment(),
    ActivationAccountResetPasswordContract.View {

    private lateinit var passwordTextInput: TextInputLayout
    private lateinit var passwordDescriptionTextView: TextView
    private lateinit var passwordConfirmTextInput: TextInputLayout
    private lateinit var passwordConfirmDescriptionTextView: TextView
    /**
     * This is assigned in onCreate, which runs before onCreateView calls init and before onStart
     * attaches the listeners that use it.
     */
    private lateinit var presenter: ActivationAccountResetPasswordContract.Presenter

    /**
     * This counts every fragment the activity's manager holds, and fails if that manager is null.
     */
    private fun hasOnlyOneFragment() = activityFragmentManager!!.fragments.size == 1

    private fun initListeners() {

        // Clicks are ignored unless isButtonEnabled is true, so a tap on a button the presenter
        // disabled never reaches buttonClicked.
        button.setOnClickListener {
            if (isButtonEnabled) {
                presenter.buttonClicked()
            }
        }

        passwordTextInput.editText?.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The full current text is sent on every change, so the presenter never has to
                // read the field itself.
                presenter.passwordChanged(s.toString())
            }
        })

        passwordConfirmTextInput.editText?.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Nothing is passed here; the presenter reads both values back through the getter
                // methods.
                presenter.passwordConfirmChanged()
            }
        })

        registerBackPressedListener()
    }

    override fun displayPasswordConfirmMatch(message: String) {
        passwordConfirmDescriptionTextView.setTextColor(Color.GREEN)
        passwordConfirmDescriptionTextView.text = message
    }

    override fun displayPasswordConfirmNotMatch(message: String) {
        // A fixed literal color marks the no-match state, while a match is shown in green.
        passwordConfirmDescriptionTextView.setTextColor(Color.parseColor("#FF9B9B9B"))
        passwordConfirmDescriptionTextView.text = message
    }

    override fun displayPasswordConfirmationInputHint(passwordConfirmationInputHint: String) {
        passwordConfirmTextInput.hint = passwordConfirmationInputHint
    }

    override fun displayPasswordDescription(description: String, colorCode: Int) {
        passwordDescriptionTextView.text = description
        // colorCode is resolved as a color resource, which matches the contract's default of
        // R.color.inputTextDescription.
        passwordDescriptionTextView.setTextColor(resources.getColor(colorCode))
    }

    override fun displayPasswordInputHint(passwordInputHint: String) {
        passwordTextInput.hint = passwordInputHint
    }

    override fun getPasswordConfirmationInputValue() = passwordConfirmTextInput.editText?.text.toString()

    override fun getPasswordInputValue() = passwordTextInput.editText?.text.toString()

    /**
     * When this is the only fragment, this shows the event list and returns false. Otherwise it
     * returns whatever ActivationPageFragment decides.
     */
    override fun onBackPressed(): Boolean {
        // Nothing left to go back to: show the event list instead
        if (hasOnlyOneFragment()) {
            FragmentHelper.displayEventListFragment(activityFragmentManager)
            return false
        }
        return super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments Bundle or a missing token key gives an empty token instead of
        // throwing.
        val token = arguments?.getString(TOKEN_ARG) ?: ""
        presenter = ActivationAccountResetPasswordPresenter(token, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated with a null parent, so the XML root's layout params are not
        // resolved against the container.
        val view = inflater.inflate(R.layout.fragment_account_reset_password, null)
        titleTextView = view.findViewById(R.id.titleTextView)
        descriptionTextView = view.findViewById(R.id.descriptionTextView)
        passwordTextInput = view.findViewById(R.id.passwordTextInput)
        passwordDescriptionTextView = view.findViewById(R.id.passwordDescriptionTextView)
        passwordConfirmTextInput = view.findViewById(R.id.passwordConfirmTextInput)
        passwordConfirmDescriptionTextView = view.findViewById(R.id.passwordConfirmDescriptionTextView)
        button = view.findViewById(R.id.button)
        progressBar = view.findViewById(R.id.progressBar)
        // This runs after every widget is bound, because init writes through the view methods at
        // once. The text watchers are not added until onStart, so field changes made during init
        // do not reach passwordChanged or passwordConfirmChanged.
        presenter.init()
        return view
    }

    override fun onStart() {
        super.onStart()
        initListeners()
    }

    override fun showAccountLoginFragment() {
        // The back stack is cleared and the login fragment is not added to it, so back from login
        // cannot return to this page.
        FragmentHelper.clearFragmentsBackStack(activityFragmentManager)
        showFragment(ActivationAccountLoginFragment(), "account_login_fragment", addToBackStack = false)
    }

    override fun showErrorDialog(title: String, message: String, positiveButtonLabel: String) {
        // The dialog is built inside the callback, so it appears only when AppHelper calls
        // onAppVisible.
        AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
            override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                // The positive button's listener is empty, so pressing it only dismisses the
                // dialog.
                AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                    .setPositiveButton(positiveButtonLabel) { _, _ -> }.show()
            }
        })
    }

    companion object {
        /**
         * This is the arguments key callers must set for the reset token that onCreate reads.
         */
        const val TOKEN_ARG = "token"
    }
}
