/*
 * Event-login activation page driven by ActivationEventLoginPresenter. It binds its own views and
 * inherited ones, hands every email, password, button and policy event to the presenter, and
 * carries out what the presenter asks for, such as setting hints, listing legal requirements or
 * asking whether to reopen an event. Activation with ActivationPlus waits until the app is
 * visible, then replaces the landing screen with a SyncFragment in the fullscreen container. If
 * the device is offline at that point, a no-internet dialog is shown instead.
 */
package com.prirero.android.activation.eventlogin

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.textfield.TextInputLayout
import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.dialogs.NoInternetDialog
import com.prirero.android.dialogs.YesNoDialog
import com.prirero.android.fragments.sync.SyncFragment
import com.prirero.android.fragments.sync.data.SyncParams
import com.prirero.android.helpers.AppHelper
import com.prirero.android.helpers.FragmentHelper
import com.prirero.android.helpers.NetworkHelper
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.models.ActivationPlus

class ActivationEventLoginFragment : ActivationPageFragment(), ActivationEventLoginContract.View {

    private lateinit var prireRoPolicyContainer: LinearLayout
    private lateinit var emailTextInput: TextInputLayout
    private lateinit var passwordTextInput: TextInputLayout
    private lateinit var presenter: ActivationEventLoginContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate so that it already exists when onCreateView calls init on it.
        presenter = ActivationEventLoginPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_event_login_activation, null)
        prireRoPolicyContainer = view.findViewById(R.id.prireRoPolicyContainer)
        // titleTextView, descriptionTextView, button and progressBar are inherited from
        // ActivationPageFragment and are assigned here for it.
        titleTextView = view.findViewById(R.id.titleTextView)
        descriptionTextView = view.findViewById(R.id.descriptionTextView)
        emailTextInput = view.findViewById(R.id.emailTextInput)
        passwordTextInput = view.findViewById(R.id.passwordTextInput)
        button = view.findViewById(R.id.button)
        progressBar = view.findViewById(R.id.progressBar)
        // Called only after every view is bound, because the presenter may immediately call
        // display methods that touch these lateinit fields.
        presenter.init()
        return view
    }

    override fun onStart() {
        super.onStart()
        initListeners()
    }

    private fun initListeners() {
        button.setOnClickListener {
            // Clicks are dropped while the inherited isButtonEnabled flag is false, so the
            // presenter only sees clicks on an enabled button.
            if (isButtonEnabled) {
                presenter.buttonClicked()
            }
        }
        emailTextInput.editText?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // left blank
            }

            // Every keystroke sends the full current text of the field, not just the change.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                presenter.emailInputValueChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable) {
                // left blank
            }
        })
        passwordTextInput.editText?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // left blank
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                presenter.passwordInputValueChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable) {
                // left blank
            }
        })
    }

    override fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>) {
        prireRoPolicyContainer.addView(createPrireRoPolicyView(legalRequirements))
    }

    override fun displayEmailInputHint(emailInputHint: String) {
        emailTextInput.hint = emailInputHint
    }

    override fun displayPasswordInputHint(passwordInputHint: String) {
        passwordTextInput.hint = passwordInputHint
    }

    /**
     * Forwarding hook that the base page calls when a policy checkbox is clicked.
     */
    override fun onPolicyCheckBoxClicked() = presenter.policyCheckBoxClicked()

    override val emailInputValue: String
        get() = emailTextInput.editText?.text.toString()

    override val passwordInputValue: String
        get() = passwordTextInput.editText?.text.toString()

    override fun showReopenEventDialog(activationCode: String, title: String, message: String) {
        // Yes starts syncing with the activation code, flagged as neither opened from the event
        // list nor an invitation; the listener arguments go unused.
        val onYes = DialogInterface.OnClickListener { di, i ->
            SyncFragment.startSyncFragmentWithActCode(
                activationCode,
                SyncParams.openedFromEventList(false).isAnInvitation(false)
            )
        }
        // No leaves the next step to the presenter.
        val onNo = DialogInterface.OnClickListener { di, i ->
            presenter.noReopenEventButtonDialogPressed()
        }

        val yesNoDialog = YesNoDialog()
        yesNoDialog.showSelf(title, message, onYes, onNo)
    }

    private fun commitSyncFragmentOnAppVisible(syncFragment: SyncFragment) {
        // The transaction is built inside the callback, so it runs against whichever
        // FragmentManager is current once the app is visible.
        AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
            override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                // When offline, the no-internet dialog is shown and the sync fragment is not
                // added.
                if (internetDialogIsShown(currentFragmentManager)) return

                // The back stack is emptied and the landing screen removed so that the sync screen
                // is the only content; each step is skipped when the manager is null.
                FragmentHelper.clearFragmentsBackStack(currentFragmentManager)
                val fragmentTransaction: FragmentTransaction? = currentFragmentManager?.beginTransaction()
                var fragment: Fragment? = currentFragmentManager?.findFragmentByTag("landing_fragment")
                if (fragment != null) {
                    fragmentTransaction?.remove(fragment)
                }
                fragmentTransaction?.add(R.id.fullscreen_container, syncFragment, "sync")
                fragmentTransaction?.commit()
            }
        })
    }

    private fun internetDialogIsShown(fragmentManager: FragmentManager?): Boolean {
        // Returns true only when offline and a manager exists to show the dialog; offline with no
        // manager, or online, returns false.
        if (!NetworkHelper.isOnline()) {
            if (fragmentManager == null) return false
            NoInternetDialog().show(fragmentManager, "no_internet_dialog")
            return true
        }

        return false
    }

    override fun activateWithActivationPlus(activationCode: String, activationPlus: ActivationPlus) {
        // The activation itself is carried out by the new SyncFragment, which is added through
        // commitSyncFragmentOnAppVisible.
        commitSyncFragmentOnAppVisible(
            SyncFragment.newInstanceWithActivationPlus(activationCode, activationPlus)
        )
    }

}
