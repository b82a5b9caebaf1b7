/*
 * Hosts the account-creation page: it reads the user's email from its arguments, builds the
 * presenter in onCreate, binds views and calls presenter.init in onCreateView, and attaches input
 * listeners in onStart. Clicks, checkbox toggles and each password edit are forwarded to the
 * presenter, which answers through the View methods here to set hints, colored feedback, policy
 * views, an error dialog or navigation to the success page. The presenter must exist before
 * onCreateView, and the views must be bound before init and before the listeners are attached.
 */
package com.prirero.android.activation.accountlogin.create

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.google.android.material.textfield.TextInputLayout
import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessFragment
import com.prirero.android.helpers.AppHelper
import com.prirero.android.legalrequirements.data.LegalRequirement

import java.util.ArrayList

class ActivationAccountCreateFragment : ActivationPageFragment(), ActivationAccountCreateContract.View {

    private lateinit var passwordConfirmDescriptionTextView: TextView
    private lateinit var passwordConfirmTextInput: TextInputLayout
    private lateinit var passwordDescriptionTextView: TextView
    private lateinit var passwordTextInput: TextInputLayout
    private lateinit var presenter: ActivationAccountCreateContract.Presenter
    private lateinit var prireRoPolicyContainer: LinearLayout

    override fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>) {
        val policyView = createPrireRoPolicyView(legalRequirements)
        prireRoPolicyContainer.addView(policyView)
    }

    override fun displayPasswordConfirmMatch(message: String) {
        passwordConfirmDescriptionTextView.setTextColor(Color.GREEN)
        passwordConfirmDescriptionTextView.text = message
    }

    override fun displayPasswordConfirmNotMatch(message: String) {
        // Uses a parsed ARGB literal rather than the green of the match case, so a mismatch is
        // shown in a different color from a match.
        passwordConfirmDescriptionTextView.setTextColor(Color.parseColor("#FF9B9B9B"))
        passwordConfirmDescriptionTextView.text = message
    }

    override fun displayPasswordConfirmationInputHint(passwordConfirmationInputHint: String) {
        passwordConfirmTextInput.hint = passwordConfirmationInputHint
    }

    override fun displayPasswordDescription(description: String, colorCode: Int) {
        passwordDescriptionTextView.text = description
        // colorCode is a resource id, so it is resolved here; the default value comes from the
        // contract's declaration, because an override cannot redeclare it.
        passwordDescriptionTextView.setTextColor(resources.getColor(colorCode))
    }

    override fun displayPasswordInputHint(passwordInputHint: String) {
        passwordTextInput.hint = passwordInputHint
    }

    override fun getPasswordConfirmationInputValue(): String {
        // Reads the live text of the EditText wrapped by the TextInputLayout rather than any
        // cached value.
        return passwordConfirmTextInput.editText?.text.toString()
    }

    override fun getPasswordInputValue(): String {
        return passwordTextInput.editText?.text.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing arguments bundle or key gives the presenter an empty email instead of null.
        val userEmail = arguments?.getString(USER_EMAIL_ARG) ?: ""
        // Built here so it already exists when onCreateView calls presenter.init; mApp comes from
        // the base fragment.
        presenter = ActivationAccountCreatePresenter(mApp.appSchemeId, userEmail,
                this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): android.view.View? {

        // Inflated without a parent; the fragment framework attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_account_login_creation, null)

        prireRoPolicyContainer = view.findViewById(R.id.prireRoPolicyContainer)
        passwordTextInput = view.findViewById(R.id.passwordTextInput)
        passwordDescriptionTextView = view.findViewById(R.id.passwordDescriptionTextView)
        passwordConfirmTextInput = view.findViewById(R.id.passwordConfirmTextInput)
        passwordConfirmDescriptionTextView = view.findViewById(R.id.passwordConfirmDescriptionTextView)
        // button and progressBar are base-class fields; binding them here lets the base class
        // drive the button state and progress display.
        button = view.findViewById(R.id.button)
        progressBar = view.findViewById(R.id.progressBar)

        // Called only after every view field is bound, since the presenter may call display
        // methods right away.
        presenter.init()

        return view
    }

    /**
     * Base-class hook for the policy checkbox, passed straight to the presenter.
     */
    override fun onPolicyCheckBoxClicked() {
        presenter.policyCheckBoxClicked()
    }

    override fun onStart() {
        super.onStart()
        // Listeners are attached here, after onCreateView has bound the views they use.
        initListeners()
    }

    override fun showActivationSuccess(bundle: Bundle) {
        val successFragment = ActivationEmailSuccessFragment()
        successFragment.arguments = bundle
        // The success page receives the presenter's bundle unchanged as its arguments.
        showFragment(successFragment, "email_login_success_fragment", true)
    }

    override fun showErrorDialog(title: String, message: String, labelPositiveButton: String) {
        // The dialog is built inside the callback, so it appears once AppHelper calls
        // onAppVisible, not immediately.
        AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
            override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(labelPositiveButton) { dialog, _ ->
                            // Do nothing, automatically dismiss dialog
                        }
                        .show()
            }
        })
    }

    private fun initListeners() {
        button.setOnClickListener {
            // Taps are forwarded only while the base class marks the button enabled, so a tap on a
            // disabled button does nothing.
            if (isButtonEnabled) {
                presenter.buttonClicked()
            }
        }
        passwordTextInput.editText?.addTextChangedListener(object : TextWatcher {
            // onTextChanged passes the whole current text, so the presenter re-evaluates the full
            // password after every edit.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.passwordChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        passwordConfirmTextInput.editText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each edit of the confirmation field sends its full text, so the match feedback
                // follows every keystroke.
                presenter.passwordConfirmChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
    }

    companion object {
        /**
         * The argument key read in onCreate; callers must store the email under it, or the
         * presenter gets an empty string.
         */
        const val USER_EMAIL_ARG = "user_email"
    }
}
