/*
 * Shows the page that follows an activation email, in one of two layouts. The choice is a flag set
 * through showPinLayout, which has to happen before onCreateView, so the presenter is created and
 * initialised in onCreate. The PIN layout hosts a DigitView. Its change callback clears the error,
 * and its completion callback asks the presenter to validate. The other layout shows a question
 * text. Both layouts carry an open-email link, which tries the default email app and falls back to
 * a chooser of mailto handlers. Both also carry a resend link that the presenter can lock behind a
 * countdown that ticks once per second.
 */
package com.prirero.android.activation.emaillogin.success

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.activation.emaillogin.success.view.digit.DigitView
import com.prirero.android.activation.emaillogin.success.view.digit.DigitViewContract

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

import timber.log.Timber

class ActivationEmailSuccessFragment : ActivationPageFragment(), ActivationEmailSuccessContract.View, DigitViewContract.DigitViewListener {

    /**
     * Created in onCreate, so it exists before onCreateView calls viewReady and before onStart
     * wires the click listeners.
     */
    private lateinit var presenter: ActivationEmailSuccessContract.Presenter
    private lateinit var openEmail: TextView
    private lateinit var resendTextView: TextView
    /**
     * Set only through showPinLayout. It is read by onCreateView to pick the layout, by onResume
     * and by displayOpenEmailText.
     */
    private var showPinLayout = false
    /**
     * Bound only when the non-PIN layout is inflated.
     */
    private lateinit var questionTextView: TextView
    /**
     * Bound only when the PIN layout is inflated, as is digitView.
     */
    private lateinit var invalidPinTextView: TextView
    private lateinit var digitView: DigitView

    /**
     * Maps each package name to its app label. Several matching activities in one package collapse
     * into one entry, so two activities in one app give one row, carrying the last label seen.
     */
    private fun getEmailAppPackages(packageManager: PackageManager): HashMap<String, String> {
        // This intent is only passed to queryIntentActivities and never started, so matching rests
        // on the mailto scheme.
        val prireroEmailUri = Uri.fromParts("mailto", "test@mail.example", null)
        val emailSelectorIntent = Intent(Intent.ACTION_SENDTO, prireroEmailUri)
        val installedEmailAppsInfo = packageManager.queryIntentActivities(emailSelectorIntent, 0)
        val installedEmailAppsPackageNames = HashMap<String, String>()

        for (info in installedEmailAppsInfo) {
            val packageName = info.activityInfo.packageName
            installedEmailAppsPackageNames[packageName] = info.loadLabel(packageManager).toString()
        }
        return installedEmailAppsPackageNames
    }

    private fun initListeners() {
        openEmail.setOnClickListener { _ ->
            presenter.buttonClicked()
        }
        resendTextView.setOnClickListener { _ ->
            presenter.resendClicked()
        }
    }

    /**
     * The dialog lists the map's labels. A tapped index is turned back into a package with
     * keys.elementAt, which lines up with values because both walk the same unchanged HashMap. A
     * package without a launch intent is skipped silently.
     */
    private fun showSelectEmailAppDialog() {
        try {
            val packageManager = prireRoActivity.packageManager
            val installedEmailAppsPackageNames = getEmailAppPackages(packageManager)
            val builder = AlertDialog.Builder(prireRoActivity)
            builder.setTitle("Select an email client")
            builder.setItems(installedEmailAppsPackageNames.values.toTypedArray()) { _, i ->
                val packageName = installedEmailAppsPackageNames.keys.elementAt(i)
                val intent = packageManager.getLaunchIntentForPackage(packageName)
                if (intent != null)
                    startActivityForResult(intent, 27083)
            }
            val alert = builder.create()
            alert.show()
        } catch (e: ActivityNotFoundException) {
            Timber.w(e)
        }
    }

    /**
     * Handler() binds to the calling thread's Looper. Even with the default of 0 ms, the clear
     * runs after the current message rather than inline.
     */
    override fun clearPinFields(millisBeforeExecution: Long) {
        Handler().postDelayed({
            digitView.clearAllDigits()
        }, millisBeforeExecution)
    }

    override fun displayInvalidCodeText(invalidMessage: String) {
        invalidPinTextView.text = invalidMessage
    }

    /**
     * Only the PIN layout recolours this link; the other layout keeps its own colour.
     */
    override fun displayOpenEmailText(open: String?) {
        openEmail.text = open
        if (showPinLayout)
            openEmail.setTextColor(buttonBackgroundColor)
    }

    override fun displayQuestionText(question: String) {
        questionTextView.text = question
    }

    override fun displayResendText(resend: String?) {
        resendTextView.text = resend
        resendTextView.setTextColor(buttonBackgroundColor)
    }

    override fun hideInvalidCodeLayout() {
        invalidPinTextView.visibility = View.INVISIBLE
        digitView.clearError()
    }

    override fun hideResendText() {
        resendTextView.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter gets the app scheme id and the fragment arguments. Any showPinLayout call
        // made during init therefore lands before onCreateView.
        presenter = ActivationEmailSuccessPresenter(mApp.appSchemeId, this.arguments, this)
        presenter.init()
    }

    /**
     * Views that exist in both layouts are bound after the branch. viewReady comes last, so the
     * presenter can fill views that are already bound.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View
        if (showPinLayout) {
            view = inflater.inflate(R.layout.fragment_email_activation_success_pin, null)
            invalidPinTextView = view.findViewById(R.id.invalidPin) as TextView
            val digitPlaceholder = view.findViewById(R.id.digit_placeholder) as ViewGroup
            digitView = DigitView(prireRoActivity, this)
            digitPlaceholder.addView(digitView.layout)
        } else {
            view = inflater.inflate(R.layout.fragment_email_activation_success, null)
            questionTextView = view.findViewById(R.id.question) as TextView
        }
        // These three fields are not declared here, so they belong to the ActivationPageFragment
        // base.
        titleTextView = view.findViewById(R.id.title) as TextView
        descriptionTextView = view.findViewById(R.id.description) as TextView
        progressBar = view.findViewById(R.id.progressBar) as ProgressBar
        resendTextView = view.findViewById(R.id.resend) as TextView
        openEmail = view.findViewById(R.id.openEmail) as TextView
        presenter.viewReady()
        return view
    }

    /**
     * Every edit hides the invalid-code message and clears the DigitView error before the next
     * validation.
     */
    override fun onDigitsChange(digits: CharSequence) {
        hideInvalidCodeLayout()
    }

    override fun onDigitsComplete(digits: CharSequence) {
        presenter.validateDigits(digits)
    }


    override fun onResume() {
        super.onResume()
        // The keyboard is raised on each resume, and only in the PIN layout, where digitView
        // exists.
        if (showPinLayout)
            digitView.showNumericSoftKeyboard()
    }

    override fun onStart() {
        super.onStart()
        // This runs after onCreateView has bound both links. Each start sets the listeners again,
        // replacing the earlier ones.
        initListeners()
    }

    override fun openEmailApp() {
        // Opens the main screen of an app in the email category. If no such app resolves, the
        // chooser below is used instead.
        val intent = Intent(Intent.ACTION_MAIN)
        try {
            intent.addCategory(Intent.CATEGORY_APP_EMAIL)
            startActivityForResult(intent, 27083)
        } catch (e: ActivityNotFoundException) {
            // No default email app: let the user pick one of the apps handling mailto links
            showSelectEmailAppDialog()
        }
    }

    override fun showInvalidCodeLayout() {
        invalidPinTextView.visibility = View.VISIBLE
        digitView.showError()
    }

    override fun showPinLayout() {
        showPinLayout = true
    }

    override fun showResendText() {
        resendTextView.visibility = View.VISIBLE
    }

    override fun startResendCountDown(label: String?, countDownStartSecond: Int) {
        // interval emits 0, 1, 2 and so on, the first after one second. take(n + 1) keeps n + 1
        // ticks, and map turns tick t into n - t. With n = 3, the text shows 3, 2, 1, 0 at seconds
        // 1 to 4. The link stays grey and unclickable until 0, when it becomes clickable and the
        // presenter is told.
        Observable.interval(1, TimeUnit.SECONDS)
                .take(countDownStartSecond + 1L)
                .map { countDownStartSecond - it }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ remaining ->
                    resendTextView.isClickable = false
                    resendTextView.setTextColor(prireRoActivity.resources.getColor(R.color.gray_mid))
                    // formatElapsedTime prints seconds as MM:SS, so 75 reads "label (01:15)". A
                    // null label prints as the text null.
                    resendTextView.text = "$label (${DateUtils.formatElapsedTime(remaining)})"
                    if (remaining == 0L) {
                        resendTextView.isClickable = true
                        presenter.resendCountDownComplete()
                    }
                }, { Timber.e(it) })
    }
}
