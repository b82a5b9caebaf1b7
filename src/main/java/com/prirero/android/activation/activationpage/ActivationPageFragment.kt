/*
 * Base screen for the activation flow: it builds input views at runtime (text fields, spinners,
 * policy checkboxes) and carries out the display and navigation calls of
 * ActivationPageContract.View. It creates its presenter in onCreate and calls init. From then on
 * the presenter drives the screen through the display, enable/disable, show/hide, dialog and
 * navigation methods, and dialog buttons call back into the presenter. While the fragment is
 * started it overrides the window's soft input mode and locks phones to portrait, and it undoes
 * both in onStop. Most navigation stacks a new page on top of this one in sync_container, while
 * showEventListFragment clears the back stack and replaces the fullscreen container. Button
 * colours live in companion vars that every instance shares.
 */
package com.prirero.android.activation.activationpage

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.prirero.android.R
import com.prirero.android.PrireRoActivity
import com.prirero.android.activation.ActivationSpinnerAdapterNew
import com.prirero.android.activation.accountlogin.landing.ActivationAccountLoginLandingFragment
import com.prirero.android.activation.activationlistpage.ActivationListPageFragment
import com.prirero.android.activation.emaillogin.main.ActivationEmailFragment
import com.prirero.android.activation.eventlogin.ActivationEventLoginFragment
import com.prirero.android.activation.publiclogin.ActivationPublicLoginFragment
import com.prirero.android.activation.singlesignon.ActivationSsoFragment
import com.prirero.android.activation.thirdpartylogin.ActivationThirdPartyLoginFragment
import com.prirero.android.activation.universallogin.ActivationUniversalLoginFragment
import com.prirero.android.dialogs.NoInternetDialog
import com.prirero.android.eventlist.EventListFragment
import com.prirero.android.fragments.ActivationWithScanFragment
import com.prirero.android.fragments.CoreFragment
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.helpers.DeviceHelper
import com.prirero.android.helpers.FragmentHelper
import com.prirero.android.legalrequirements.PrireRoPolicyCreator
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.legalrequirements.dialog.EventPolicyDialog
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.navdoc.WebViewNavDoc
import com.prirero.android.utils.ScreenUtils

import java.util.ArrayList
import java.util.HashMap

import kotlin.text.isBlank

import timber.log.Timber

/**
 * The lateinit views are read by the display, button and progress methods, so a subclass must
 * assign them before the presenter calls any of those methods.
 */
open class ActivationPageFragment : CoreFragment(),
    ActivationPageContract.View,
    PrireRoPolicyCreator.PrireRoPolicyCheckBoxListener {

    // Contract
    private lateinit var presenter: ActivationPageContract.Presenter

    protected lateinit var button: Button
    protected lateinit var progressBar: ProgressBar
    protected lateinit var titleTextView : TextView
    protected lateinit var descriptionTextView : TextView
    /**
     * Keyed by the tag passed to createSpinnerInputField, so a later spinner with the same tag
     * replaces the earlier adapter in this map.
     */
    protected var activationSpinnerDataAdapters = HashMap<String,ActivationSpinnerAdapterNew>()

    /**
     * Set only by enableButton and disableButton, which change just this flag and the drawable,
     * never button.isEnabled, so the button still receives clicks while "disabled".
     */
    protected var isButtonEnabled = false
    /**
     * Window mode captured in onStart so onStop can put it back; falls back to 0 when there is no
     * activity or window.
     */
    private var currentSoftInputMode : Int = 0

    /**
     * These are process-wide: a colour set through setButtonColor or setButtonFontColor on one
     * page is also used by every other instance until it is changed again.
     */
    companion object {
        var buttonBackgroundColor = Color.parseColor("#FFFB4F15")
        var buttonFontTextColor = Color.parseColor("#FFFFFF")
    }

    // Saves the activity's soft input mode, overrides it while this page is shown and restores it afterwards
    private fun saveCurrentSoftKeyboardInputMode(){
        currentSoftInputMode = activity?.window?.attributes?.softInputMode ?: 0
    }

    private fun setSoftKeyboardInputMode(){
        // ADJUST_PAN pans the window instead of resizing it for the keyboard, and ALWAYS_HIDDEN
        // keeps the keyboard closed when the window gains focus.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    private fun restoreSoftInputMode(prireRoActivity : PrireRoActivity?){
        prireRoActivity?.window?.setSoftInputMode(currentSoftInputMode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter is lateinit, so the dialog and policy callbacks that call it depend on
        // onCreate having run first.
        presenter = ActivationPagePresenter(this)
        presenter.init()
    }

    override fun onStart() {
        super.onStart()
        // A clickable root consumes touches. Pages are stacked with add rather than replace, so
        // without this, taps could fall through to the page underneath.
        view?.isClickable = true
        // Saving must come before setSoftKeyboardInputMode; otherwise the value saved would be
        // this page's own mode and onStop would restore the wrong one.
        saveCurrentSoftKeyboardInputMode()
        setSoftKeyboardInputMode()
        enableLockScreenInPortrait()
    }

    override fun onStop() {
        super.onStop()
        DeviceHelper.hideKeyboard(mApp, view)
        disableLockScreenInPortrait()
        // The cast requires the host activity to be a PrireRoActivity.
        restoreSoftInputMode(activity as PrireRoActivity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The EditText id is tag.hashCode(), so equal tags give equal ids. The tag itself is set only
     * on the returned layout, which is how callers can look the field up later.
     */
    protected fun createTextInputField(fieldType: ActivationInfo.Field.FieldType, tag: String, placeholder: String): TextInputLayout {

        val editText = TextInputEditText(prireRoActivity)

        editText.id = tag.hashCode()

        editText.isSingleLine = true
        editText.maxLines = 1

        editText.setTextColor(Color.parseColor("#FF4A4A4A"))
        editText.setHintTextColor(Color.parseColor("#FF9B9B9B"))

        editText.hint = ActivationHelper.translateBranding(placeholder)

        // Textfield gets the same email flags as Email. For unknown types only a warning is logged
        // and the EditText keeps its default input type.
        when (fieldType) {
            ActivationInfo.Field.FieldType.Textfield -> editText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            ActivationInfo.Field.FieldType.Number -> editText.inputType = InputType.TYPE_CLASS_NUMBER
            ActivationInfo.Field.FieldType.Password -> editText.inputType =
                InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            ActivationInfo.Field.FieldType.Email -> editText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            else -> Timber.w("Unknown field type")
        }

        // Wrapping the activity in ContextThemeWrapper applies the LoginEditText style to the
        // layout. Margins are 30dp at the sides, 50dp on top and 0 below, converted to pixels.
        val textInputLayout = TextInputLayout(ContextThemeWrapper(activity, R.style.LoginEditText))
        val textInputLayoutParams =
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        textInputLayoutParams.setMargins(
            ScreenUtils.pxFromDp(
                prireRoActivity,
                30
            ), ScreenUtils.pxFromDp(prireRoActivity, 50), ScreenUtils.pxFromDp(prireRoActivity, 30), 0
        )
        textInputLayout.layoutParams = textInputLayoutParams

        textInputLayout.addView(editText)
        textInputLayout.tag = tag

        return textInputLayout
    }

    /**
     * Passes this fragment as the checkbox listener, so clicks reach onPolicyCheckBoxClicked,
     * along with the shared background colour current at the time of the call.
     */
    protected fun createPrireRoPolicyView(legalRequirements: ArrayList<LegalRequirement>) =
        PrireRoPolicyCreator(prireRoActivity, this).createPrireRoPolicyView(legalRequirements, buttonBackgroundColor)

    /**
     * Returns a vertical LinearLayout that holds an optional label above a Spinner. The spinner's
     * adapter is also stored in activationSpinnerDataAdapters under the same tag, so its values
     * can be read back by tag.
     */
    protected fun createSpinnerInputField(tag: String, values: List<ActivationInfo.Value>, label: String): View {
        val linearLayout = LinearLayout(prireRoActivity)
        linearLayout.orientation = LinearLayout.VERTICAL

        if (!label.isBlank()) {
            val textView = TextView(prireRoActivity)

            val layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(
                    ScreenUtils.pxFromDp(prireRoActivity,35),
                    ScreenUtils.pxFromDp(prireRoActivity,30),
                    ScreenUtils.pxFromDp(prireRoActivity,35),
                    ScreenUtils.pxFromDp(prireRoActivity,0))

            textView.layoutParams = layoutParams

            textView.setTextColor(prireRoActivity.resources.getColor(R.color.gray_dark))
            textView.text = label
            linearLayout.addView(textView)
        }

        val spinner = Spinner(prireRoActivity)

        spinner.id = tag.hashCode()
        spinner.tag = tag
        val adapter = ActivationSpinnerAdapterNew(prireRoActivity, values)
        activationSpinnerDataAdapters[tag] = adapter
        spinner.adapter = adapter
        val textInputLayoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // With a label, the label already has a 30dp top margin, so the spinner uses 15dp. Without
        // one it uses 50dp, the same as createTextInputField.
        if (!label.isBlank()) {
            textInputLayoutParams.setMargins(ScreenUtils.pxFromDp(prireRoActivity,30), ScreenUtils.pxFromDp(prireRoActivity,15), ScreenUtils.pxFromDp(prireRoActivity,30), 0)
        } else {
            textInputLayoutParams.setMargins(ScreenUtils.pxFromDp(prireRoActivity,30), ScreenUtils.pxFromDp(prireRoActivity,50), ScreenUtils.pxFromDp(prireRoActivity,30), 0)
        }
        spinner.layoutParams = textInputLayoutParams

        linearLayout.addView(spinner)

        return linearLayout
    }

    override fun displayButtonText(text: String) {
        button.text = text
        // The content description mirrors the text so screen readers announce the current label.
        button.contentDescription = text
    }

    override fun displayDescriptionText(description: String) {
        descriptionTextView.text = description
    }

    override fun displayTitleText(title: String) {
        titleTextView.text = title
    }

    override fun disableButton() {
        isButtonEnabled = false

        // Only the drawable is swapped here; the text colour set by enableButton stays as it was.
        button.background = mApp.getDrawable(R.drawable.button_disabled)
    }

    /**
     * Tablets are never locked, so on them this and enableLockScreenInPortrait do nothing.
     */
    override fun disableLockScreenInPortrait() {
        if (!mApp.isTablet) {
            prireRoActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    override fun enableButton() {
        isButtonEnabled = true

        button.background = mApp.getDrawable(R.drawable.button_enabled)

        button.setTextColor(buttonFontTextColor)
        // SRC_ATOP paints the shared background colour over the drawable's opaque pixels only, so
        // the button keeps its shape and takes the configured colour.
        button.background.setColorFilter(buttonBackgroundColor, PorterDuff.Mode.SRC_ATOP)
    }

    override fun enableLockScreenInPortrait() {
        if (!mApp.isTablet) {
            prireRoActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun hideButton() {
        button.visibility = View.GONE
    }

    override fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    /**
     * Each show method here passes addToBackStack = true, so pressing Back pops the new page and
     * returns to this one.
     */
    override fun showActivationAccountLoginLandingFragment() {
        showFragment(ActivationAccountLoginLandingFragment(), "account_login_landing_fragment", true)
    }

    override fun showActivationEmailLoginFragment() {
        showFragment(ActivationEmailFragment(), "email_login_fragment", true)
    }

    override fun showActivationEventLoginFragment() {
        showFragment(ActivationEventLoginFragment(), "event_login_fragment", true)
    }

    override fun showActivationListPageFragment() {
        showFragment(ActivationListPageFragment(), "activation_list_page_fragment", true)
    }

    override fun showActivationPublicLoginFragment() {
        showFragment(ActivationPublicLoginFragment(), "public_login", true)
    }

    override fun showActivationSsoFragment() {
        showFragment(ActivationSsoFragment(), "sso_login_fragment", true)
    }

    override fun showActivationThirdPartyLoginFragment() {
        showFragment(ActivationThirdPartyLoginFragment(), "third_party_login", true)
    }

    override fun showActivationUniversalLoginFragment() {
        showFragment(ActivationUniversalLoginFragment(), "universal_login_fragment", true)
    }

    /**
     * The same empty WebViewNavDoc is given to the scan fragment both directly and through its
     * arguments.
     */
    override fun showActivationWithScanFragment() {
        val activationWithScanFragment = ActivationWithScanFragment()

        val webViewNavDoc = WebViewNavDoc()

        activationWithScanFragment.setNavDoc(webViewNavDoc)
        activationWithScanFragment.setArgumentsNavDoc(webViewNavDoc)

        showFragment(activationWithScanFragment, "scan_qrcode", true)
    }

    override fun showButton() {
        button.visibility = View.VISIBLE
    }

    /**
     * An empty label leaves that button out; if both are empty, the dialog has no buttons. The
     * lambda parameters are unused, and each click only forwards to the presenter.
     */
    override fun showDialog(title: String, message: String, positiveButtonLabel: String, negativeButtonLabel: String) {
        val dialogBuilder = AlertDialog.Builder(prireRoActivity)

        dialogBuilder.setTitle(title)
        dialogBuilder.setMessage(message)

        if (positiveButtonLabel.isNotEmpty()) {
            dialogBuilder.setPositiveButton(positiveButtonLabel) { di: DialogInterface, i: Int ->
                presenter.onDialogPositiveButtonPressed()
            }
        }

        if (negativeButtonLabel.isNotEmpty()) {
            dialogBuilder.setNegativeButton(negativeButtonLabel) { di: DialogInterface, i: Int ->
                presenter.onDialogNegativeButtonPressed()
            }
        }

        dialogBuilder.show()
    }

    /**
     * Uses the activity-level manager and does nothing if it is null. After the back stack is
     * cleared, one transaction removes any landing or account-login fragments still present and
     * replaces fullscreen_container with the event list tagged "events". The email is passed under
     * "new_account".
     */
    override fun showEventListFragment(email: String) {
        activityFragmentManager?.let { fragmentManager ->
            FragmentHelper.clearFragmentsBackStack(fragmentManager)

            val eventListFragment = EventListFragment()

            eventListFragment.arguments = Bundle().apply {
                putString("new_account", email)
            }

            fragmentManager.beginTransaction()
                .also { fragmentTransaction ->
                    fragmentManager.findFragmentByTag("landing_fragment")?.let {
                        fragmentTransaction.remove(it)
                    }

                    fragmentManager.findFragmentByTag("account_login_reset_fragment")?.let {
                        fragmentTransaction.remove(it)
                    }

                    fragmentManager.findFragmentByTag("account_login_fragment")?.let {
                        fragmentTransaction.remove(it)
                    }
                }
                .replace(R.id.fullscreen_container, eventListFragment, "events")
                .commit()
        }
    }

    /**
     * If fragmentManager is null, the return skips show, so the dialog is built but never
     * displayed. Accepting all policies sends the same activationCode back to the presenter.
     */
    override fun showEventPolicyDialog(activationCode: String, legalRequirements: ArrayList<LegalRequirement>) {
        EventPolicyDialog.newInstance(object : EventPolicyDialog.PolicyDialogListener {
            override fun onAllPoliciesAccepted() {
                presenter.eventPoliciesAccepted(activationCode)
            }
        }).apply {
            arguments = Bundle().apply {
                putSerializable("legal_requirements", legalRequirements)
            }
        }.show(fragmentManager ?: return, "event_policy_dialog")
    }

    /**
     * add keeps the current page in the container underneath the new one, and the back-stack entry
     * uses the fragment tag as its name. A null manager makes this a silent no-op.
     */
    override fun showFragment(fragment: Fragment, fragmentTag: String, addToBackStack: Boolean) {
        fragmentManager?.let { fragmentManager ->
            val fragmentTransaction = fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.sync_container, fragment, fragmentTag)

            if (addToBackStack) {
                fragmentTransaction
                    .addToBackStack(fragmentTag)
                    .commit()
            } else {
                fragmentTransaction.commit()
            }
        }
    }

    override fun showNoInternetDialog() {
        // Returns without showing anything when the fragment has no manager, for example when it
        // is detached.
        val fragmentManager = fragmentManager ?: return
        NoInternetDialog()
            .show(fragmentManager, "no_internet_dialog")
    }

    override fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun showToastMessage(message: String?) {
        // A null message shows no toast.
        message?.also {
            Toast.makeText(prireRoActivity, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Left empty here; override members stay open, so a subclass can react to checkbox clicks.
     */
    override fun onPolicyCheckBoxClicked() {
    }

    override fun setButtonColor(buttonColor: Int) {
        // Writes the shared companion value, so every instance sees it; it shows on the button the
        // next time enableButton runs.
        buttonBackgroundColor = buttonColor
    }

    override fun setButtonFontColor(buttonFontColor: Int) {
        // Also shared across instances and applied only by enableButton.
        buttonFontTextColor = buttonFontColor
    }
}
