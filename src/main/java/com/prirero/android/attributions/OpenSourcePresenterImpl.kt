/*
 * Drives the attribution screen. On construction it reads licenses.json from the app assets on an
 * IO thread and parses it with the shared ObjectMapper. On the main thread it stores the result
 * and hands the component list to the view. A single showingDetails flag tracks whether a license
 * detail is on screen, so Back either returns to the list or dismisses the view.
 */
package com.prirero.android.attributions

import android.content.Context
import android.content.res.Resources
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import com.prirero.android.attributions.OpenSourceContract.OpenSourcePresenter
import com.prirero.android.attributions.OpenSourceContract.OpenSourceView
import com.prirero.android.attributions.data.BlackDuckLicenses
import com.prirero.android.attributions.data.Component
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.helpers.TrHelper
import com.prirero.android.utils.ObjectMapperFactory
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.io.IOException
import java.io.InputStream

class OpenSourcePresenterImpl(
        val context: Context,
        val view: OpenSourceView) : OpenSourcePresenter {

    /**
     * Set by fossItemClicked and cleared by backButtonClicked; it decides what Back does.
     */
    private var showingDetails: Boolean = false
    private lateinit var blackDuckLicenses: BlackDuckLicenses

    companion object {
        const val ASSETS_LICENSE_JSON = "licenses.json"
        const val TITLE_KEY_I18N = "foss.title"
    }

    init {
        loadFossLicenses(context)
    }

    override fun backButtonClicked() {
        if (showingDetails) {

            // From the detail, hide the WebView, show the list again and put back the translated
            // screen title in place of the project name.
            view.hideFossDetail()
            view.displayFossList()
            view.displayToolbarTitle(findBrandingTranslation(TITLE_KEY_I18N, TITLE_KEY_I18N))

            showingDetails = false
        } else {
            view.dismissView()
        }
    }

    override fun closeButtonClicked() {
        view.dismissView()
    }

    @VisibleForTesting
    fun findBrandingTranslation(key: String, defaultKey: String): String {
        return ActivationHelper.translateBranding(key, defaultKey)
    }

    override fun fossItemClicked(component: Component) {
        showingDetails = true

        view.hideFossList()

        val licenseText = getLicenseText(component)
        view.displayFossDetail(licenseText)
        view.displayToolbarTitle(component.projectName)
    }

    @VisibleForTesting
    @WorkerThread
    @Throws(IOException::class)
    fun getFossLibsLicensesInputStream(resources: Resources): InputStream = resources.assets.open(ASSETS_LICENSE_JSON)

    /**
     * Returns the text of the first license entry whose components include the given one. first
     * throws NoSuchElementException when no entry does, and blackDuckLicenses must already be set
     * by populateAdapter.
     */
    @VisibleForTesting
    fun getLicenseText(component: Component): String = blackDuckLicenses.licenseTexts.first { it.components.contains(component) }.text

    @VisibleForTesting
    fun getTrHelper(): TrHelper {
        return TrHelper.getInstance()
    }

    @VisibleForTesting
    fun loadFossLicenses(context: Context) {
        // The asset is opened and parsed on the IO scheduler; only populateAdapter runs on the
        // main thread, since it touches the view.
        Single.just(context.resources)
                .subscribeOn(Schedulers.io())
                .map(::getFossLibsLicensesInputStream)
                .map(::parseResourceInputStreamToBlackDuckLicenses)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::populateAdapter)
    }

    @VisibleForTesting
    fun logError(e: Exception) = Timber.e(e)

    @VisibleForTesting
    @WorkerThread
    fun parseResourceInputStreamToBlackDuckLicenses(resourceInputStream: InputStream): BlackDuckLicenses {
        return try {
            ObjectMapperFactory.getObjectMapper().readValue(resourceInputStream, BlackDuckLicenses::class.java)
        } catch (e: Exception) {
            this.logError(e)
            BlackDuckLicenses()
        }
    }

    @VisibleForTesting
    fun populateAdapter(blackDuckLicenses: BlackDuckLicenses) {
        this.blackDuckLicenses = blackDuckLicenses
        view.initAdapter(blackDuckLicenses.componentLicenses)
    }

    @VisibleForTesting
    fun setShowingDetails(showing: Boolean) {
        this.showingDetails = showing
    }

    override fun viewReady() {
        view.displayToolbarTitle(findBrandingTranslation(TITLE_KEY_I18N, TITLE_KEY_I18N))
        view.displayFossList()
    }

}
