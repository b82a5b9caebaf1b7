/*
 * Presenter for the activation screen. It loads the activation configuration and the legal
 * requirements, chooses which activation fragment the view shows, and starts a sync with an
 * activation code or a public app code. The companion object holds state shared by every instance:
 * activationInfo, the selected page index and the legal requirements list. activationInfo is
 * lateinit, so loadActivationInfo must assign it before findTranslation, getActivationType,
 * canActivateWithPublicApp, showFossLibrary or activateWithPublicApp run. Most contract callbacks
 * are empty here, and subclasses can override them because overriding members of an open class
 * stay open.
 */
package com.prirero.android.activation.activationpage

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color

import androidx.annotation.VisibleForTesting

import com.fasterxml.jackson.databind.ObjectMapper
import com.prirero.android.PrireRoApplication
import com.prirero.android.activation.data.DsAccountLoginPasswordRecoveryResponse
import com.prirero.android.api.DirectoryService
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.branding.manager.BrandingManagerImpl
import com.prirero.android.dialogs.YesNoDialog
import com.prirero.android.fragments.sync.SyncFragment
import com.prirero.android.fragments.sync.data.SyncParams
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.helpers.ErrorUiNotifier
import com.prirero.android.helpers.NetworkHelper
import com.prirero.android.helpers.ThemeHelper
import com.prirero.android.helpers.TrHelper
import com.prirero.android.legalrequirements.LegalRequirementsManager
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.EventTheme
import com.prirero.android.models.MeDoc
import com.prirero.android.publicapp.PublicAppManager
import com.prirero.android.utils.ObjectMapperFactory
import com.prirero.android.utils.analytics.AnalyticManager
import com.prirero.android.utils.analytics.events.LoginEvent
import com.prirero.android.utils.analytics.events.PinActivationEvent
import com.prirero.android.utils.analytics.properties.LoginProperty

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import okhttp3.Response

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import timber.log.Timber

/**
 * Every UI change goes through baseView. Results of asynchronous work reach the view either
 * directly or through the overridable on* hooks.
 */
open class ActivationPagePresenter(private val baseView: ActivationPageContract.View) : ActivationPageContract.Presenter {

    val trHelper = TrHelper.instance

    protected val themeHelper = ThemeHelper.getInstance()
    protected val brandingManager = BrandingManagerImpl.getInstance()

    /**
     * Starts as true and is never changed in this class. It is only read through
     * isShouldRetryLoadActivationInfo.
     */
    protected var shouldRetryLoadActivationInfo = true

    /**
     * Checks whether a downloaded event already uses this code, then starts the sync, asking for
     * confirmation first if it does. Only the upper-cased copy is used for the lookup, and the
     * code as typed is passed to SyncFragment.
     */
    @SuppressLint("CheckResult")
    fun activateByCode(activationCode: String) {

        // sanitise input before getting rolling
        val upperCasedCode = activationCode.toUpperCase(Locale.ENGLISH)

        // For example, "abc123" is looked up as "ABC123". The returned Disposable is not kept, so
        // this chain cannot be cancelled from here.
        hasEvent(upperCasedCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { hasEventCode ->
                    val withInvitation = SyncParams.openedFromEventList(false).isAnInvitation(false)

                    if (hasEventCode) {
                        val title = trHelper.findBundled("instantiation.already_activated")
                        val message = trHelper.findBundled("instantiation.reopen_activated_event")
                        // When the code is already known, the sync starts only from the dialog's
                        // click listener.
                        YesNoDialog().showSelf(title, message, DialogInterface.OnClickListener { _, _ ->
                            SyncFragment.startSyncFragmentWithActCode(activationCode, withInvitation)
                        })
                    } else {
                        SyncFragment.startSyncFragmentWithActCode(activationCode, withInvitation)
                    }
                }
    }

    @VisibleForTesting
    fun activateByCodeOrShowEventPolicies(activationCode: String) {
        // Asks for requirements that match the brand and the first three characters of the code.
        // For example, "ABCDEF" is requested with the short code "ABC".
        LegalRequirementsManagerImpl.getLegalRequirementsForBrandAndShortCode(
                getCurrentBrand(),
                shortCode = getShortCode(activationCode),
                callback = object : LegalRequirementsManager.LoadLegalRequirementsCallback {
                    // Found requirements go to the view's dialog instead of activating. Activation
                    // resumes through eventPoliciesAccepted.
                    override fun onDownloadSuccess(interestLegalRequirements: ArrayList<LegalRequirement>) {
                        baseView.showEventPolicyDialog(activationCode, interestLegalRequirements)
                    }

                    // With no requirements for this code, activation goes straight on without a
                    // dialog.
                    override fun onDownloadMissing() {
                        activateByCode(activationCode)
                    }

                    override fun onDownloadFailed(error: Throwable) {
                        Timber.e(error.toString())
                        // The failure is only logged and shown as a bundled error. No activation
                        // is attempted.
                        ErrorUiNotifier.showDialogBundled(1721, "general.operation_failed")
                    }
                },
                callerClassName = "ActivationPagePresenter")
    }

    /**
     * Used when the App's activation mode is set to "PublicApp"
     */
    @SuppressLint("CheckResult")
    @VisibleForTesting
    fun activateWithPublicApp() {

        // MeDoc.get() feeds the chain. Once a public app code is stored, the filter drops the
        // document and the Maybe completes empty, so neither callback runs and no analytics event
        // is sent.
        MeDoc.get()
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    // Only continue while there is no public app code yet.
                    val hasEventsDownloaded = !it.publicAppCode.isNullOrEmpty()
                    !hasEventsDownloaded
                }
                .flatMapSingle {
                    // 1. Go and download the current public activation code
                    PublicAppManager.getInstance().getPublicActivationCode(activationInfo.publicAppUrl)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                }.subscribe({
                    // Success is tracked before the sync starts, with no error code passed.
                    trackAnalyticLoginEvent(ActivationInfo.Type.PublicApp, LoginProperty.State.Ok)
                    // 2. Once we have it, activate with that code.
                    SyncFragment.startSyncFragmentWithPublicActCode(it)
                }, {
                    // Errors from reading MeDoc or from downloading the code end here: they are
                    // logged and tracked as Ko, with no UI change.
                    Timber.e(it)
                    trackAnalyticLoginEvent(ActivationInfo.Type.PublicApp, LoginProperty.State.Ko)
                })
    }

    @VisibleForTesting
    fun areAllPrireRoPolicesAccepted(): Boolean {
        // Folding from true means an empty list counts as all accepted. For example, [accepted,
        // not accepted] gives false.
        return legalRequirements.fold(true) { acc, req -> acc && req.isAccepted }
    }

    @VisibleForTesting
    fun canActivateWithPublicApp(): Boolean {
        // True only when universal app mode is off, the publicApp flag is set and a URL is
        // present.
        return ((!activationInfo.universalAppMode) && (activationInfo.publicApp && activationInfo.publicAppUrl != null))
    }

    @VisibleForTesting
    fun clearAllPrireRoPolicies() {
        // This changes the shared companion list, so every holder of these LegalRequirement
        // objects sees them unaccepted.
        legalRequirements.forEach {
            it.isAccepted = false
        }
    }

    @VisibleForTesting
    fun displayNoInternetConnectionUi() {
        // Show no Internet connection message UI
        baseView.hideProgressBar()
        // Leaves the button visible and enabled, showing the failure title, text and button label
        // from activationInfo's translations.
        baseView.showButton()
        baseView.enableButton()
        baseView.displayTitleText(findTranslation("activation.welcome_screen.welcome_fail_title"))
        baseView.displayDescriptionText(findTranslation("activation.welcome_screen.welcome_fail_text"))
        baseView.displayButtonText(findTranslation("activation.welcome_screen.welcome_fail_button"))
    }

    override fun eventPoliciesAccepted(activationCode: String) {
        // Reached after the user accepts event policies. It skips the policy lookup in
        // activateByCodeOrShowEventPolicies.
        activateByCode(activationCode = activationCode)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun findBundledTranslation(key: String?): String {
        // A non-null key is looked up in the default language with an English fallback. A null key
        // is passed to findBundled as it is.
        return if (key != null) trHelper.findWithDefaultLanguageOrUseTheEnglishFallback(key) else trHelper.findBundled(key)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun findTranslation(key: String?): String {
        // Same as findBundledTranslation, but it searches activationInfo.i18n, so activationInfo
        // must already be loaded.
        return if (key != null) trHelper.findWithDefaultLanguageOrUseTheEnglishFallback(key, activationInfo.i18n) else trHelper.find(key)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun getActivationType(activationTypeString: String): ActivationInfo.ActivationType {
        // Returns the selected page only when the index is within pages and that page's type
        // matches. For example, with 2 pages and index 2, a new default ActivationType is
        // returned.
        return if (activationInfo.pages.size > selectedActivationPageIndex
                && activationInfo.pages[selectedActivationPageIndex].type == activationTypeString) {
            activationInfo.pages[selectedActivationPageIndex]
        } else ActivationInfo.ActivationType()
    }

    /**
     * This brand is used for the legal requirement lookups, the analytics events and the
     * reset-password request.
     */
    @VisibleForTesting
    fun getCurrentBrand(): String =
            if (brandingManager.isRebrandingActivation()) brandingManager.rebranding else PrireRoApplication.getInstance().appBranding

    @VisibleForTesting
    fun getSelectedActivationPageIndex(): Int =
            ActivationPagePresenter.selectedActivationPageIndex


    /**
     * The first three characters of the code, or the whole code when it is shorter.
     */
    private fun getShortCode(activationCode: String): String {
        // For example, "AB" stays "AB" and "ABCDE" becomes "ABC".
        return activationCode.take(3)
    }

    @VisibleForTesting
    fun hasDeviceInternetConnection(): Boolean {
        return NetworkHelper.isOnline()
    }

    private fun hasEvent(activationCode: String): Single<Boolean> {
        // Turns every event in the document into its actcode and emits true on the first exact,
        // case-sensitive match. With no events, it emits false.
        return MeDoc.get()
                .flatMapObservable { meDoc -> Observable.fromIterable(meDoc.events.values) }
                .map { event -> event.actcode }
                .any { actCode ->  actCode == activationCode }
    }

    override fun init() { /* default empty */ }

    fun isDeviceOnline(): Boolean {
        return NetworkHelper.isOnline()
    }

    @VisibleForTesting
    fun isShouldRetryLoadActivationInfo(): Boolean {
        return shouldRetryLoadActivationInfo
    }

    @VisibleForTesting
    fun loadActivationInfo() {
        // The first lambda handles any exception thrown by the background block, reporting it
        // through onActivationInfoLoadError with this message.
        doAsync({
            onActivationInfoLoadError("Unable to load login config fallback [1721]")
        }) {

            // Background Thread
            activationInfo = if (hasDeviceInternetConnection()) {
                ActivationHelper.loadActivationInfoWithCachedi18n()
            } else {
                ActivationHelper.getLoginConfigurationFallbackWithCachedi18n()
            }

            // Back to UI Thread
            uiThread {
                // Connectivity is checked a second time on the UI thread, and only this result
                // decides between the success hook and the error path.
                if (hasDeviceInternetConnection()) {
                    onActivationInfoLoadSuccess()
                } else {
                    onActivationInfoLoadError("No Internet connection")
                    // Runs after the error hook and reads translations from the activationInfo
                    // just assigned.
                    displayNoInternetConnectionUi()
                }
            }
        }
    }

    override fun onActivationInfoLoadSuccess() { /* default empty */ }

    override fun onActivationInfoLoadError(errorMessage: String?) { /* default empty */}

    @SuppressLint("CheckResult")
    @VisibleForTesting
    fun loadButtonActivationTheme() {
        // The theme is delivered on the main thread. Its colours reach the view through
        // onButtonActivationThemeLoaded.
        themeHelper.containerTheme
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { eventTheme: EventTheme ->
                    if (eventTheme.activationScreens == null) {
                        // Without activationScreens, the colours come from the events list
                        // navigation theme.
                        loadDefaultButtonActivationTheme(eventTheme)
                    } else {
                        loadButtonActivationTheme(eventTheme)
                    }
                }
    }

    @VisibleForTesting
    fun loadLegalRequirements() {
        // Unlike activateByCodeOrShowEventPolicies, this asks by brand only, with no short code.
        LegalRequirementsManagerImpl.getLegalRequirementsForBrand(
                getCurrentBrand(),
                callback = object : LegalRequirementsManager.LoadLegalRequirementsCallback {
                    override fun onDownloadSuccess(interestLegalRequirements: ArrayList<LegalRequirement>) {
                        // Replaces the shared list before the hook runs, so the hook sees the new
                        // requirements.
                        legalRequirements = interestLegalRequirements
                        onLegalRequirementsDownloaded()
                    }

                    override fun onDownloadMissing() {
                        // An empty list rather than the previous one, so
                        // areAllPrireRoPolicesAccepted returns true afterwards.
                        legalRequirements = arrayListOf()
                        onLegalRequirementsMissing()
                    }

                    override fun onDownloadFailed(error: Throwable) {
                        // Only the message is forwarded. The shared list keeps whatever it held
                        // before.
                        onLegalRequirementsFailed(error.message)
                    }

                },
                "ActivationPagePresenter")
    }

    override fun onLegalRequirementsDownloaded() { /* default empty */ }

    override fun onLegalRequirementsMissing() { /* default empty */ }

    override fun onLegalRequirementsFailed(errorMessage: String?) { /* default empty */ }

    override fun onButtonActivationThemeLoaded(buttonBackgroundColor: Int, buttonFontColor: Int) {
        // Called by both theme loaders with already parsed colour ints.
        baseView.setButtonColor(buttonBackgroundColor)
        baseView.setButtonFontColor(buttonFontColor)
    }

    @VisibleForTesting
    fun requestResetPasswordEmail(email: String, appSchemeId: String) {
        doAsync({
            Timber.e(it)
            AndroidSchedulers.mainThread().scheduleDirect { onRequestResetPasswordEmailFailed() }
        }) {
            // Runs on a background thread. A missing body, a network error or unparsable JSON
            // throws here, and the failure callback is called on the UI thread.
            val resetPasswordUrl = "${DirectoryService.getDirectoryServiceUrl()}/account/password/reset"
            // The URL is built from the directory service base URL plus the reset path.
            val remoteUrlLoader: RemoteUrlLoader = RemoteUrlLoader(resetPasswordUrl)

            // The request carries three values: the email address, the current brand and the app
            // scheme id.
            val params: HashMap<String, String> = HashMap()
            params["email"] = email
            params["branding"] = getCurrentBrand()
            params["scheme"] = appSchemeId

            val response: Response = remoteUrlLoader.post(params)
            val objectMapper: ObjectMapper = ObjectMapperFactory.getObjectMapper()
            val json = response.body()!!.bytes()

            val dsResponse = objectMapper.readValue(json, DsAccountLoginPasswordRecoveryResponse::class.java)

            uiThread {
                // Only the response's ok flag decides which hook runs. Other response fields are
                // not read here.
                if (dsResponse.ok) {
                    onRequestResetPasswordEmailSuccess()
                } else {
                    onRequestResetPasswordEmailFailed()
                }
            }
        }

    }

    override fun onRequestResetPasswordEmailSuccess() { /* default empty */ }

    override fun onRequestResetPasswordEmailFailed() { /* default empty */ }

    override fun onDialogPositiveButtonPressed() { /* default empty */ }

    override fun onDialogNegativeButtonPressed() { /* default empty */ }

    override fun buttonClicked() { /* default empty */ }

    @VisibleForTesting
    fun showActivationTypeFragment(activationType: String, activationPageIndex: Int) {
        // The index is stored before dispatching so getActivationType can later find this page. An
        // unknown type changes nothing in the view but still updates the index.
        selectedActivationPageIndex = activationPageIndex
        when (activationType) {
            ActivationInfo.Type.AccountLogin.id -> baseView.showActivationAccountLoginLandingFragment()
            ActivationInfo.Type.PublicLogin.id -> baseView.showActivationPublicLoginFragment()
            ActivationInfo.Type.Standard.id -> baseView.showActivationEmailLoginFragment()
            ActivationInfo.Type.ThirdPartyLogin.id -> baseView.showActivationThirdPartyLoginFragment()
            ActivationInfo.Type.Sso.id -> baseView.showActivationSsoFragment()
            ActivationInfo.Type.StandardPlus.id -> baseView.showActivationEventLoginFragment()
            else -> Unit
        }
    }

    @VisibleForTesting
    fun showFossLibrary(): Boolean {
        return activationInfo.showFoss
    }

    @VisibleForTesting
    fun storeLegalRequirementsIdsAccepted(applicationContext: PrireRoApplication, acceptedIds: Set<String>) {
        // Delegates the storing to LegalRequirementsManagerImpl with the application instance.
        return LegalRequirementsManagerImpl.storeAppLegalRequirementsAcceptedIds(applicationContext, acceptedIds)
    }

    fun storePrireRoPoliciesIdsAccepted(): Set<String> {
        // Collects the ids of accepted requirements from the shared list. Duplicate ids collapse
        // in the Set, and an empty list stores and returns an empty set.
        val acceptedPolicies = legalRequirements.filter { it.isAccepted }
        val ids = acceptedPolicies.map { it.id }.toSet()

        val applicationContext = PrireRoApplication.getInstance()

        storeLegalRequirementsIdsAccepted(applicationContext, ids)
        return ids
    }

    override fun trackAnalyticLoginEvent(activationType: ActivationInfo.Type, state: LoginProperty.State, errorCode: Int?) {
        // Every login event is tagged with the brand from getCurrentBrand.
        AnalyticManager.getInstance().add(LoginEvent(
                activationType,
                getCurrentBrand(),
                state,
                errorCode
        ))
    }

    override fun trackAnalyticPinActivationEvent(activationType: ActivationInfo.Type, state: LoginProperty.State, errorCode: Int?) {
        // Same as trackAnalyticLoginEvent, but it records a PinActivationEvent.
        AnalyticManager.getInstance().add(PinActivationEvent(
                activationType = activationType,
                brand = getCurrentBrand(),
                state = state,
                errorCode = errorCode
        ))
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun translateBranding(key: String?, defaultKey: String): String {
        return ActivationHelper.translateBranding(key, defaultKey)
    }

    private fun loadButtonActivationTheme(eventTheme: EventTheme) {
        val activationScreens = eventTheme.activationScreens

        // path() returns a missing node instead of null, so an absent key still reaches
        // parseColor. The second argument is given as the fallback colour.
        val activationBackgroundColor = activationScreens.path("button").path("background_color").asText()
        val buttonBackgroundColor = themeHelper.parseColor(activationBackgroundColor, Color.parseColor("#FFFB4F15"))

        val activationFontColor = activationScreens.path("button").path("title").path("font_color").asText()
        val buttonFontColor = themeHelper.parseColor(activationFontColor, Color.parseColor("#FFFFFF"))

        onButtonActivationThemeLoaded(buttonBackgroundColor, buttonFontColor)
    }

    private fun loadDefaultButtonActivationTheme(eventTheme: EventTheme) {
        // Reads both colours under navigation_bar of the "eventslist_nav" navigation theme and
        // uses the same fallbacks as loadButtonActivationTheme.
        val loginScreenJsonNode = eventTheme.getNav("eventslist_nav")

        val activationBackgroundColor = loginScreenJsonNode.path("navigation_bar").path("background_color").asText()
        val buttonBackgroundColor = themeHelper.parseColor(activationBackgroundColor, Color.parseColor("#FFFB4F15"))

        val activationFontColor = loginScreenJsonNode.path("navigation_bar").path("background_color").path("title").path("font_color").asText()
        val buttonFontColor = themeHelper.parseColor(activationFontColor, Color.parseColor("#FFFFFF"))

        onButtonActivationThemeLoaded(buttonBackgroundColor, buttonFontColor)
    }

    companion object {
        /**
         * Reading this before loadActivationInfo assigns it throws
         * UninitializedPropertyAccessException. Being a companion member, it is shared by all
         * presenters.
         */
        lateinit var activationInfo: ActivationInfo

        var isUniversalMode = false
        /**
         * Set by showActivationTypeFragment and read by getActivationType and
         * getSelectedActivationPageIndex.
         */
        var selectedActivationPageIndex = 0
        /**
         * Shared mutable list. loadLegalRequirements replaces it, clearAllPrireRoPolicies resets
         * its flags, and the accept checks read it.
         */
        var legalRequirements = arrayListOf<LegalRequirement>()
    }
}
