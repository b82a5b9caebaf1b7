/*
 * A full-screen dialog fragment shows a policy page in a WebView and acts as a passive view for a
 * presenter that decides what to load and how to react. onCreateView builds the presenter from the
 * fragment arguments before wiring the toolbar, WebView and listeners. onViewCreated then themes
 * the toolbar and tells the presenter the view is ready. Back presses from the dialog window, the
 * hosting activity and the toolbar button all go to the presenter. The presenter can then step
 * back through WebView history or dismiss the dialog through closeView.
 */
package com.prirero.android.legalrequirements.policy

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.DialogFragment

import com.prirero.android.R
import com.prirero.android.PrireRoActivity
import com.prirero.android.fragments.AlertDialogFragment
import com.prirero.android.helpers.DeviceHelper
import com.prirero.android.helpers.FileHelper
import com.prirero.android.helpers.ThemeHelper
import com.prirero.android.helpers.Themer

import java.io.File

class PolicyDialog : DialogFragment(),
                     PolicyContract.PolicyView,
                     PrireRoActivity.BackPressedListener {

    /**
     * Created in onCreateView. Every toolbar, WebView and back-press callback here delegates to
     * it.
     */
    private lateinit var presenter: PolicyContract.PolicyPresenter
    private lateinit var toolbar: Toolbar
    private lateinit var webView: WebView
    /**
     * Taken from the inflated policy_menu. The presenter toggles its visibility through the show
     * and hide sharing methods.
     */
    private lateinit var shareMenuItem: MenuItem

    companion object {
        const val MIME_TYPE = "text/html; charset=utf-8"
        const val ENCODING = "utf-8"
        const val HISTORY_URL_EMPTY = ""
        const val PRIRERO_POLICY_LINK_COLOR = "#fb4f15"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect if it runs before the dialog is built, so it belongs here
        // rather than in onCreateDialog.
        setFullScreenDialogStyle()
    }

    /**
     * Overriding onBackPressed on the dialog itself routes system back inside the dialog window to
     * the presenter instead of simply cancelling. The theme passed here is the one set in
     * onCreate.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = object : Dialog(activity, theme) {
        override fun onBackPressed() = presenter.backPressed()
    }

    override fun onResume() {
        super.onResume()
        DeviceHelper.hideKeyboard(activity, view)
    }

    /**
     * The presenter is constructed before toolbar, webView and shareMenuItem are assigned, so any
     * view call made from its constructor would hit uninitialized lateinit properties.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = layoutInflater.inflate(R.layout.policy_dialog, container, false)!!.apply {
        presenter = PolicyPresenterImpl(this@PolicyDialog, arguments)
        initToolbar(this)
        initWebView(this)
        initListeners()
        requestFocus()
    }

    private fun initToolbar(root: View) {
        toolbar = root.findViewById(R.id.toolbar)
        // Throws if the fragment is detached or the drawable is missing. The icon is tinted before
        // it is assigned as the navigation icon.
        val backArrowDrawable = ContextCompat.getDrawable(context!!, R.drawable.close)
        tintToolbarButton(toolbar, backArrowDrawable)
        toolbar.navigationIcon = backArrowDrawable
        toolbar.inflateMenu(R.menu.policy_menu)
        shareMenuItem = toolbar.menu.findItem(R.id.policy_menu_share)
    }

    private fun initWebView(root: View) {
        webView = root.findViewById(R.id.webview)
        with(webView.settings) {
            javaScriptEnabled = true
        }
        webView.webViewClient = initWebViewClient()
    }

    private fun initWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            /**
             * Returning true stops the WebView from loading the URL itself, and false lets it
             * load.
             */
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return presenter.onOverrideUrlLoading(url)
            }
        }
    }

    private fun setFullScreenDialogStyle() {
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        themeToolbar()
        presenter.policyViewCreated()
    }

    private fun themeToolbar() {
        val theme = ThemeHelper.getInstance().eventTheme
        val defaultTheme = theme.`default`
        Themer.themeToolbar("navigation_bar", toolbar, defaultTheme)
    }

    private fun tintToolbarButton(toolbar: Toolbar, buttonDrawable: Drawable?) {
        // Reads colorControlNormal from the toolbar's themed context, falling back to white. The
        // TypedArray must be recycled once the color is read.
        val styledAttributes = toolbar.context.obtainStyledAttributes(intArrayOf(R.attr.colorControlNormal))
        val color = styledAttributes.getColor(0, Color.WHITE)
        styledAttributes.recycle()
        // DrawableCompat.wrap makes the tint apply on older API levels, and the !! throws if no
        // drawable was found.
        DrawableCompat.setTint(DrawableCompat.wrap(buttonDrawable!!), color)
    }

    /**
     * Handles back presses delivered through [PrireRoActivity.BackPressedListener].
     */
    override fun onBackPressed(): Boolean {
        presenter.backPressed()
        // Reports the press as consumed whatever the presenter decides to do.
        return true
    }

    override fun closeView() {
        dismiss()
    }

    fun initListeners() {
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.toolbarNavigationClicked()
            }
        })

        shareMenuItem.setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                presenter.shareMenuItemClicked()
                return true
            }
        })
    }

    override fun hidePdfSharingIcon() {
        shareMenuItem.isVisible = false
    }

    override fun showPdfSharingIcon() {
        shareMenuItem.isVisible = true
    }

    override fun loadUrl(baseUrl: String) {
        webView.loadUrl(baseUrl)
    }

    override fun loadUrlInCustomTabs(url: String) {
        val customTabIntent = CustomTabsIntent.Builder()
        customTabIntent.setToolbarColor(Color.parseColor(PRIRERO_POLICY_LINK_COLOR))
        val customTabs = customTabIntent.build()
        customTabs.intent.data = Uri.parse(url)
        // Launched from the activity rather than the fragment, so any result is delivered to the
        // activity.
        activity!!.startActivityForResult(customTabs.intent, 27083)
    }

    override fun loadUrlWithData(baseUrl: String, data: String) {
        // The base URL lets relative links and resources in the HTML string resolve against it.
        webView.loadDataWithBaseURL(baseUrl, data, MIME_TYPE, ENCODING, HISTORY_URL_EMPTY)
    }

    override fun showPreviousWebPageIfPossible(): Boolean {
        // Returns false when there is no history, so the caller can fall back to another action,
        // such as closing.
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    override fun showToolbarTitle(title: String) {
        toolbar.title = title
    }

    override fun showOfflineAlertDialog(title: String, message: String, buttonLabel: String) {
        AlertDialogFragment().apply {
            setTitle(title)
            setMessage(message)
            setSingleButton(buttonLabel)
            // Uses the fragment's own manager, which is null and throws here if the fragment is
            // detached.
            show(this@PolicyDialog.fragmentManager!!, "NoInternetConnection")
        }
    }

    override fun sharePdfFile(pdfFile: File) {
        Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, FileHelper.getUriFromFile(pdfFile))
            // Read permission flags let the receiving app open the file URI produced by
            // FileHelper.
            flags = FileHelper.getReadPermissionFlags()
            startActivity(Intent.createChooser(this, "Share PDF file"))
        }
    }
}
