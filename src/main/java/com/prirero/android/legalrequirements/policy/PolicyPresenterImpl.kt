/*
 * Shows a legal policy document in a web view, choosing between loading it live, rendering text
 * passed in, or rendering a locally cached HTML copy, depending on connectivity. It also controls
 * a PDF-sharing menu item. The constructor reads the bundle arguments once. policyViewCreated then
 * loads the content, sets the toolbar title and decides whether the share icon is visible. Link
 * taps go through onOverrideUrlLoading. Sharing depends on cachedLegalPdfLink, which only
 * hideOrShowPdfSharingMenuItem fills, so sharing does nothing until that has run.
 */
package com.prirero.android.legalrequirements.policy

import android.os.Bundle

import androidx.annotation.VisibleForTesting

import com.prirero.android.PrireRoApplication
import com.prirero.android.helpers.DeviceHelper
import com.prirero.android.helpers.ExternalStorageHelper
import com.prirero.android.helpers.NetworkHelper
import com.prirero.android.helpers.TrHelper
import com.prirero.android.legalrequirements.CachedLegalDocumentsStoreManager
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl
import com.prirero.android.legalrequirements.data.CachedLegalDocumentData
import com.prirero.android.legalrequirements.data.CachedLegalPdfLink

import java.io.File
import java.util.Locale

class PolicyPresenterImpl(val view: PolicyContract.PolicyView,
                          bundleArgs: Bundle?) : PolicyContract.PolicyPresenter {

    /**
     * Null means no cached PDF matches the device language, which hides the share icon and makes
     * shareCachedPdfFile do nothing.
     */
    private var cachedLegalPdfLink: CachedLegalPdfLink? = null
    private var title: String
    private var text: String
    private var baseUrl: String

    companion object {
        const val ALERT_DIALOG_TITLE_I18N_KEY = "general.legal_document_load_error.title"
        const val ALERT_DIALOG_MESSAGE_I18N_KEY = "general.legal_document_load_error.body"
        const val ALERT_DIALOG_OK_I18N_KEY = "general.ok"

        const val PDF_FILE_EXT = ".pdf"
        const val TITLE_POLICY_ARG = "title_policy_arg"
        const val TEXT_POLICY_ARG = "text_policy_arg"
        const val BASE_URL_POLICY_ARG = "url_policy_arg"
    }

    /**
     * A null bundle or missing keys leave all three fields as empty strings, never null.
     */
    init {
        title = ""
        text = ""
        baseUrl = ""
        bundleArgs?.let {
            title = bundleArgs.getString(TITLE_POLICY_ARG, "")
            text = bundleArgs.getString(TEXT_POLICY_ARG, "")
            baseUrl = bundleArgs.getString(BASE_URL_POLICY_ARG, "")
        }
    }

    override fun policyViewCreated() {
        loadBaseUrl()
        view.showToolbarTitle(title)
        hideOrShowPdfSharingMenuItem()
    }

    @VisibleForTesting
    fun loadBaseUrl() {
        // Online, the page always loads from baseUrl and text is ignored. Offline, non-empty text
        // is rendered against baseUrl, and only empty text falls back to the cache.
        if (isDeviceOffline()) {
            if (text.isEmpty()) {
                openCachedLegalDocument(baseUrl)
            } else {
                view.loadUrlWithData(baseUrl, text)
            }
        } else {
            view.loadUrl(baseUrl)
        }
    }

    @VisibleForTesting
    fun openCachedLegalDocument(baseUrl: String?) {
        val cachedLegalDocumentsStoreManager = CachedLegalDocumentsStoreManager()
        // The !! throws on a null argument. The second component of the store's result is the
        // per-language list of cached documents.
        val cachedHtmlDocument = cachedLegalDocumentsStoreManager.getHtmlDocument(baseUrl!!)
        val cachedHtmlDocumentDataList = cachedHtmlDocument.component2()
        if (cachedHtmlDocumentDataList.isNotEmpty()) {
            val systemDefaultLanguage = getSystemDefaultLanguage()
            val htmlContent = getHtmlContentDependingFromDeviceLanguage(systemDefaultLanguage, cachedHtmlDocumentDataList)
            view.loadUrlWithData(baseUrl, htmlContent)
        } else {
            // An empty cache loads nothing and shows an alert built from translated strings
            // instead.
            view.showOfflineAlertDialog(findTranslation(ALERT_DIALOG_TITLE_I18N_KEY), findTranslation(ALERT_DIALOG_MESSAGE_I18N_KEY), findTranslation(ALERT_DIALOG_OK_I18N_KEY))
        }
    }

    @VisibleForTesting
    fun getHtmlContentDependingFromDeviceLanguage(selectedLanguage: String, cachedLegalDocumentDataList: List<CachedLegalDocumentData>): String {
        // For example, with device language "de" and cached "en" and "fr", nothing matches "de",
        // so the Locale.US language "en" entry wins. With only "fr" cached, the first entry is
        // used. An empty list yields "".
        var legalDocumentData = cachedLegalDocumentDataList.filter {
            it.language == selectedLanguage
        }

        if (legalDocumentData.isEmpty()) {
            legalDocumentData = cachedLegalDocumentDataList.filter {
                it.language == Locale.US.language
            }
        }

        return (legalDocumentData.firstOrNull() ?: cachedLegalDocumentDataList.firstOrNull())?.htmlContent ?: ""
    }

    @VisibleForTesting
    fun getSystemDefaultLanguage(): String = DeviceHelper.getSystemDefaultLanguage()

    override fun onOverrideUrlLoading(url: String): Boolean {
        // Offline, every tapped link is served from the cache, and returning true stops the web
        // view from loading it itself.
        if (isDeviceOffline()) {
            openCachedLegalDocument(url)
            return true
        }

        // Online PDF links are also handed to custom tabs. Both online paths return false, so the
        // web view still handles the URL.
        if (isPdfLink(url)) {
            view.loadUrlInCustomTabs(url)
        }
        return false
    }

    override fun backPressed() {
        // Back first steps through the web history, and the view closes only when there is none
        // left.
        if (!view.showPreviousWebPageIfPossible()) {
            view.closeView()
        }
    }

    override fun toolbarNavigationClicked() {
        view.closeView()
    }

    override fun shareMenuItemClicked() {
        shareCachedPdfFile()
    }

    private fun isDeviceOffline() = !NetworkHelper.isOnline()

    @VisibleForTesting
    fun findTranslation(i18nKey: String): String = TrHelper.instance.find(i18nKey)

    /**
     * The suffix match is case-sensitive and must be at the very end, so ".PDF" or a query string
     * after ".pdf" does not count.
     */
    @VisibleForTesting
    fun isPdfLink(url: String): Boolean = url.endsWith(PDF_FILE_EXT)

    @VisibleForTesting
    fun hideOrShowPdfSharingMenuItem() {
        // Cached PDF links are looked up by the app branding name.
        initCachedLegalPdfEventually(CachedLegalDocumentsStoreManager().getPdfLinks(getBrandingName()))
        if (cachedLegalPdfLink != null) {
            view.showPdfSharingIcon()
        } else {
            view.hidePdfSharingIcon()
        }
    }

    /**
     * Try to bind cachedLegalPdfLink member.
     * Bind it only in case when system device language matching pdf cached legal document language.
     * So we go to the list of all cached pdfs but with limitation
     * to use only document for system language device.
     */
    @VisibleForTesting
    fun initCachedLegalPdfEventually(cachedLegalPdfArray: Array<CachedLegalPdfLink>) {
        val systemDefaultLanguage = getSystemDefaultLanguage()
        // Only an exact language match is used, with no English fallback unlike the HTML path; the
        // first match wins.
        cachedLegalPdfLink = cachedLegalPdfArray.find {
            it.language == systemDefaultLanguage
        }
    }

    @VisibleForTesting
    fun getBrandingName(): String = PrireRoApplication.getInstance().appBranding

    @VisibleForTesting
    fun shareCachedPdfFile() {
        if (cachedLegalPdfLink != null) {
            // The file name comes from the cached link via generatePdfName. If the file is absent,
            // nothing is shared and no error is shown.
            val pdfFile: File = File(getCacheDir(), LegalRequirementsManagerImpl.generatePdfName(cachedLegalPdfLink!!))
            if (pdfFile.exists()) {
                view.sharePdfFile(pdfFile)
            }
        }
    }

    @VisibleForTesting
    fun getCacheDir(): File {
        return ExternalStorageHelper.getCacheDir(PrireRoApplication.getInstance().applicationContext)
    }
}
