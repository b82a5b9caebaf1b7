/*
 * Hosts the account-login landing screen. It builds its presenter in onCreate, binds the inflated
 * views, and then calls presenter.init so the presenter can push translated texts back through the
 * view. Listeners attached in onStart forward the main button and manual-login taps to the
 * presenter. The presenter answers by calling one of the two show methods, which put the next
 * screen on the back stack.
 */
package com.prirero.android.activation.accountlogin.landing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.prirero.android.R
import com.prirero.android.activation.accountlogin.login.ActivationAccountLoginFragment
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.activation.emaillogin.main.ActivationEmailFragment

class ActivationAccountLoginLandingFragment
  : ActivationPageFragment(), ActivationAccountLoginLandingContract.View {

  private lateinit var loginManuallyTextView: TextView
  private lateinit var presenter: ActivationAccountLoginLandingContract.Presenter

  override fun displayLoginManuallyText(text: String) {
    loginManuallyTextView.setText(text)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The presenter must exist before onCreateView, because onCreateView calls presenter.init.
    presenter = ActivationAccountLoginLandingPresenter(this)
  }

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): android.view.View? {

    val view = inflater.inflate(R.layout.fragment_account_login_activation_landing, null)

    titleTextView = view.findViewById(R.id.title)
    descriptionTextView = view.findViewById(R.id.description)

    loginManuallyTextView = view.findViewById(R.id.loginManually)
    button = view.findViewById(R.id.button)

    // init calls displayLoginManuallyText, which writes to loginManuallyTextView, so it must run
    // only after all the findViewById assignments above.
    presenter.init()

    return view
  }

  override fun onStart() {
    super.onStart()
    // This runs on every start. setOnClickListener replaces any earlier listener, so repeated
    // starts leave one listener per view.
    initListeners()
  }

  private fun initListeners() {
    button.setOnClickListener {
      presenter.buttonClicked()
    }

    loginManuallyTextView.setOnClickListener {
      presenter.loginManuallyClicked()
    }
  }

  override fun showActivationEmailFragment(bundle: Bundle) {
    val activationEmailFragment = ActivationEmailFragment().apply {
      // The bundle built by the presenter becomes the email fragment's arguments unchanged.
      arguments = bundle
    }
    showFragment(activationEmailFragment, "email_login_fragment", addToBackStack = true)
  }

  override fun showActivationAccountLoginFragment() {
    val activationAccountLoginFragment = ActivationAccountLoginFragment()
    showFragment(
            activationAccountLoginFragment,
            "account_login_fragment",
            addToBackStack = true
    )
  }
}
