/*
 * Hosts the manual account-login screen, where the user types an email and works through the
 * policy checkboxes before continuing. The presenter is built in onCreate with the app scheme id,
 * and init runs once the views are bound. Every text edit, plus each resume, forwards the current
 * email to the presenter. The presenter answers through this view: it shows a field error, opens
 * the password or account-creation screen with the email as an argument, or starts a sync with an
 * activation code, optionally after a yes/no dialog.
 */
package com.prirero.android.activation.accountlogin.login

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import com.google.android.material.textfield.TextInputLayout
import com.prirero.android.R
import com.prirero.android.activation.accountlogin.create.ActivationAccountCreateFragment
import com.prirero.android.activation.accountlogin.password.ActivationAccountPasswordFragment
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.dialogs.YesNoDialog
import com.prirero.android.fragments.sync.SyncFragment
import com.prirero.android.fragments.sync.data.SyncParams
import com.prirero.android.legalrequirements.data.LegalRequirement

import java.util.ArrayList

class ActivationAccountLoginFragment
  : ActivationPageFragment(),
    ActivationAccountLoginContract.View {

  private lateinit var emailTextInput: TextInputLayout
  private lateinit var prireRoPolicyContainer: LinearLayout
  private lateinit var presenter: ActivationAccountLoginContract.Presenter

  override fun displayEmailInputHint(emailInputHint: String) {
    emailTextInput.hint = emailInputHint

    // The hint is copied to the content description so accessibility services announce the field's
    // purpose.
    emailTextInput.editText?.contentDescription = emailInputHint
  }

  override fun getEmailInputValue(): String {
    return emailTextInput.editText?.text.toString()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    presenter = ActivationAccountLoginPresenter(
            mApp.appSchemeId, this
    )
  }

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): android.view.View? {

    val view = inflater.inflate(R.layout.fragment_account_login_manual_activation, null)

    emailTextInput = view.findViewById(R.id.emailTextInput)

    prireRoPolicyContainer = view.findViewById(R.id.prireRoPolicyContainer)

    button = view.findViewById(R.id.button)
    progressBar = view.findViewById(R.id.progressBar)

    // init can call displayEmailInputHint, which needs emailTextInput, so it runs after the
    // lookups.
    presenter.init()

    return view
  }

  override fun onStart() {
    super.onStart()
    initListeners()
  }

  override fun onResume() {
    super.onResume()

    // Text restored into the field before onStart attaches the watcher never reached the
    // presenter. Pushing the current value here keeps the presenter's copy in step.
    presenter.emailInputValueChanged(getEmailInputValue())
  }

  override fun onPolicyCheckBoxClicked() {
    presenter.policyCheckBoxClicked()
  }

  private fun initListeners() {

    button.setOnClickListener {
      // Clicks are dropped while isButtonEnabled is false, so only an enabled state reaches the
      // presenter.
      if (isButtonEnabled)
        presenter.buttonClicked()
    }

    emailTextInput.editText?.addTextChangedListener(object : TextWatcher {

      override fun afterTextChanged(s: Editable?) {
      }

      override fun beforeTextChanged(s: CharSequence, start: Int,
                                     count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence, start: Int,
                                 before: Int, count: Int) {
        // Each change sends the whole current text, not just the edited span.
        presenter.emailInputValueChanged(s.toString())
      }
    })
  }

  override fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>) {
    // Appends the built policy view to the container.
    prireRoPolicyContainer.addView(createPrireRoPolicyView(legalRequirements))
  }

  override fun showErrorOnEmailInputField(errorMessage: String) {
    // Error display is switched on before the message is set, so the layout shows the message
    // under the field.
    emailTextInput.isErrorEnabled = true
    emailTextInput.error = errorMessage
  }

  override fun showExistingAccount(email: String) {
    (ActivationAccountPasswordFragment().apply {
      val bundle = Bundle()
      // The next screen receives the typed email under "user_email".
      bundle.putString("user_email", email)
      this.arguments = bundle
    }).also { fragment ->
      showFragment(fragment, "account_password_fragment", true)
    }
  }

  override fun showNewAccount(email: String) {
    (ActivationAccountCreateFragment().apply {
      val bundle = Bundle()
      bundle.putString("user_email", email)
      this.arguments = bundle
    }).also { fragment ->
      showFragment(fragment, "account_login_creation_fragment", true)
    }
  }

  override fun activateWithActivationCode(activationCode: String) {
    // Marks the sync as neither opened from the event list nor an invitation.
    val syncParams = SyncParams.openedFromEventList(false).isAnInvitation(false)
    SyncFragment.startSyncFragmentWithActCode(activationCode, syncParams)
  }

  override fun showReopenEventDialog(activationCode: String, title: String, message: String) {

    // Yes activates straight away with the same code. No is left to the presenter to handle.
    val yesClick = DialogInterface.OnClickListener { _, _ ->
      activateWithActivationCode(activationCode)
    }

    val noClick = DialogInterface.OnClickListener { _, _ ->
      presenter.noButtonDialogClicked()
    }

    YesNoDialog().showSelf(title, message, yesClick, noClick)
  }
}
