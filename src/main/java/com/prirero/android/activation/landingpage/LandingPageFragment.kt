/*
 * Shows the activation landing screen as the passive view of a presenter, which decides what to
 * display and which actions to run. onCreate creates the presenter, onCreateView binds every
 * widget and then calls presenter.init(), and reload() runs init() again. The presenter fills the
 * screen through the show, hide, set and theme methods. From onStart on, button, footer, label and
 * scan-icon taps are sent back to the presenter. Footer taps can open a prefilled email chooser or
 * a Custom Tab.
 */
package com.prirero.android.activation.landingpage

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.browser.customtabs.CustomTabsIntent

import com.jakewharton.rxbinding2.view.RxView
import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.helpers.MustacheHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.reporting.ReportingUtils
import com.prirero.android.utils.ActivationRenderValues

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

/**
 * Title, description, button and progress-bar fields, isButtonEnabled, themeHelper, mApp and
 * prireRoActivity are inherited from ActivationPageFragment.
 */
class LandingPageFragment : ActivationPageFragment(), LandingPageContract.View {

    /**
     * Footer labels may be set to null or blank text, and taps on a blank footer are ignored in
     * initListeners.
     */
    override fun setCenterFooterLabel(text: String?) {
        centerFooterTextView.text = text
    }
    override fun setRightFooterLabel(text: String?) {
        rightFooterTextView.text = text
    }
    override fun setLeftFooterLabel(text: String?) {
        leftFooterTextView.text = text
    }

    override fun setUniversalAppLabel(label: String) {
        universalDescriptionTextView.text = label
    }

    /**
     * Repeats the same presenter setup that onCreateView runs after binding the views.
     */
    override fun reload() {
        presenter.init()
    }

    /**
     * Shows the default image in place of the universal pair of images, so it undoes
     * showUniversalAppImage. The isAdded guard skips the work when the fragment is detached,
     * because resources needs an attached fragment.
     */
    override fun showDefaultAppImage() {
        if (isAdded) {
            universalImage.visibility = View.GONE
            backgroundImageView.visibility = View.GONE
            defaultAppImage.visibility = View.VISIBLE

            defaultAppImage.setImageDrawable(resources.getDrawable(R.drawable.ic_activation_image, null))
            // Runs after the drawable is set, so the theme's "splash" asset is applied over the
            // default drawable.
            themeHelper.setBackgroundImageFromAsset("splash", defaultAppImage)

            val fadeIn = AnimationUtils.loadAnimation(prireRoActivity, R.anim.fade_in)
            defaultAppImage.startAnimation(fadeIn)
        }
    }

    override fun hideUniversalAppLabel() {
        universalDescriptionTextView.visibility = View.GONE
    }

    override fun showUniversalAppLabel() {
        universalDescriptionTextView.visibility = View.VISIBLE
    }

    override fun hideScanIcon() {
        scanIconImageView.visibility = View.GONE
    }

    override fun showScanIcon() {
        scanIconImageView.visibility = View.VISIBLE
    }

    override fun hideFossLibraryLabel() {
        centerFooterTextView.visibility = View.GONE
    }

    override fun showFossLibraryLabel() {
        centerFooterTextView.visibility = View.VISIBLE
    }

    override fun createMailIntent(footer: ActivationInfo.Footer) {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(footer.email))
        // The subject is the translated footer subject plus the app branding in parentheses, for
        // example "Help (Brand)". mApp must be non-null here, or the !! throws.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, ActivationHelper.translateBranding(footer.subject) + " (" + mApp!!.getAppBranding() + ")")
        emailIntent.putExtra(Intent.EXTRA_TEXT, ActivationHelper.translateBranding(footer.body))

        // Passing null as the chooser title lets the system show its default chooser heading.
        startActivityForResult(Intent.createChooser(emailIntent, null), 27083)
    }

    /**
     * Renders the footer URL as a Mustache template with ActivationRenderValues, adds a scheme if
     * it lacks one, and opens it in a Custom Tab. The tab is started from the hosting activity, so
     * that activity, not this fragment, receives the result.
     */
    override fun createCustomTabsIntent(footer: ActivationInfo.Footer) {
        var url: String = MustacheHelper.execute(footer.url, ActivationRenderValues())

        url = checkUrlIsStartingWithHttp(url)

        val customTabsIntent = CustomTabsIntent.Builder().build()
        customTabsIntent.intent.data = Uri.parse(url)
        prireRoActivity!!.startActivityForResult(customTabsIntent.intent, 27083)
    }

    private fun checkUrlIsStartingWithHttp(url: String): String {
        if(!(url.startsWith(HTTP_PREFIX) || url.startsWith(HTTPS_PREFIX))) {
            return HTTP_PREFIX + url
        }
        return url
    }

    /**
     * SRC_IN keeps the background image's shape but paints its visible pixels in the shared button
     * background color.
     */
    override fun themeUniversalAppImageBackgroundColor() {
        backgroundImageView.setColorFilter(ActivationPageFragment.buttonBackgroundColor, PorterDuff.Mode.SRC_IN)
    }

    /**
     * The opposite of showDefaultAppImage: it shows the background and launcher images, hides the
     * default image, and fades in only the launcher image.
     */
    override fun showUniversalAppImage() {
        if (isAdded) {
            universalImage.visibility = View.VISIBLE
            backgroundImageView.visibility = View.VISIBLE
            defaultAppImage.visibility = View.GONE

            backgroundImageView.setImageDrawable(resources.getDrawable(R.drawable.ic_nuvolette, null))
            universalImage.setImageDrawable(resources.getDrawable(R.drawable.app_launcher_prirero, null))

            val fadeIn = AnimationUtils.loadAnimation(prireRoActivity, R.anim.fade_in)
            universalImage.startAnimation(fadeIn)
        }
    }

    override fun placeFooterInCenter() {
        placeFooterInCenter = true
    }

    companion object {
        private val BREAD_CRUMB_NAME = "log-in"
        private val HTTP_PREFIX = "http://"
        private val HTTPS_PREFIX = "https://"
    }

    /**
     * All lateinit views are assigned in onCreateView, so calling a view method before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: LandingPageContract.Presenter
    private lateinit var backgroundImageView: ImageView
    private lateinit var universalImage: ImageView
    private lateinit var defaultAppImage: ImageView
    private lateinit var scanIconImageView: ImageView
    private lateinit var universalDescriptionTextView: TextView
    private lateinit var leftFooterTextView: TextView
    private lateinit var centerFooterTextView: TextView
    private lateinit var rightFooterTextView: TextView

    private var placeFooterInCenter = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created once per fragment instance and outlives view recreation.
        presenter = LandingPagePresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The layout is inflated without a parent, so the container's layout parameters do not
        // apply to the root view.
        val view = inflater.inflate(R.layout.fragment_landing_page, null)

        backgroundImageView = view.findViewById(R.id.backgroundImage) as ImageView
        universalImage = view.findViewById(R.id.universalImage) as ImageView
        defaultAppImage = view.findViewById(R.id.defaultAppImage) as ImageView
        scanIconImageView = view.findViewById(R.id.scanIconImage) as ImageView
        titleTextView = view.findViewById(R.id.titleTextView) as TextView
        descriptionTextView = view.findViewById(R.id.descriptionTextView) as TextView
        button = view.findViewById(R.id.button) as Button
        universalDescriptionTextView = view.findViewById(R.id.universalDescriptionTextView) as TextView
        progressBar = view.findViewById(R.id.progressBar) as ProgressBar
        leftFooterTextView = view.findViewById(R.id.left_footer) as TextView
        centerFooterTextView = view.findViewById(R.id.center_footer) as TextView
        rightFooterTextView = view.findViewById(R.id.right_footer) as TextView


        // Must come after all findViewById calls, because the presenter calls back into the view
        // methods that touch these fields.
        presenter.init()

        return view
    }

    override fun onStart() {
        super.onStart()
        ReportingUtils.leaveOpenScreenBreadcrumb(BREAD_CRUMB_NAME)
        // Listeners are attached on every onStart rather than once in onCreateView.
        initListeners()
    }

    @SuppressLint("CheckResult")
    private fun initListeners() {
        button.setOnClickListener {
            // Taps are dropped while the inherited isButtonEnabled flag is false.
            if (isButtonEnabled) {
                presenter.buttonClicked()
            }
        }

        // debounce emits a tap only after 500 ms with no further tap, so a burst of taps becomes
        // one call. The event then hops back to the main thread, because debounce delivers on a
        // background scheduler.
        RxView.clicks(leftFooterTextView)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (!leftFooterTextView.text.isBlank()) {
                        presenter.leftFooterClicked()
                    }
                }

        RxView.clicks(centerFooterTextView)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (!centerFooterTextView.text.isBlank()) {
                        presenter.centerFooterClicked()
                    }
                }

        RxView.clicks(rightFooterTextView)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{
                    if (!rightFooterTextView.text.isBlank()) {
                        presenter.rightFooterClicked()
                    }
                }

        // This label has no blank-text check, so it forwards taps even when hidden text is empty.
        RxView.clicks(universalDescriptionTextView)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    presenter.universalAppLabelClicked()
                }

        scanIconImageView.setOnClickListener {
            presenter.scanIconClicked()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the open breadcrumb left in onStart, although that one runs on every start
        // and this one runs only once, when the fragment is destroyed.
        ReportingUtils.leaveCloseScreenBreadcrumb(BREAD_CRUMB_NAME)
    }
}
