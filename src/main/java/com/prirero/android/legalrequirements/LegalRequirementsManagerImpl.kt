/*
 * Fetches legal requirement data and cached legal documents from the directory service, and keeps
 * accepted requirement IDs in the default shared preferences under keys prefixed with the app
 * branding. Requirement lookups go through makeLegalRequirementsRequest, whose OkHttp callback
 * hands the response to manageResponseErrorCode, which parses it and posts the result to the
 * caller's callback on the main thread. The cached-document flow sends the stored ETag as
 * If-None-Match. On a 200 it clears the store manager, stores HTML documents and PDF links, saves
 * the new ETag, and then requests each PDF with its own ETag, writing each body into the cache
 * directory. A separate event-list request stores a single URL in preferences.
 */
package com.prirero.android.legalrequirements

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import com.fasterxml.jackson.databind.JsonNode
import com.prirero.android.PrireRoApplication
import com.prirero.android.api.DirectoryService
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.helpers.ExternalStorageHelper
import com.prirero.android.legalrequirements.data.CachedLegalDocumentData
import com.prirero.android.legalrequirements.data.CachedLegalDocumentLink
import com.prirero.android.legalrequirements.data.CachedLegalDocumentsContainer
import com.prirero.android.legalrequirements.data.CachedLegalPdfLink
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.legalrequirements.data.LegalRequirements
import com.prirero.android.legalrequirements.LegalRequirementsManager.LoadLegalRequirementsCallback
import com.prirero.android.utils.ObjectMapperFactory
import com.prirero.android.utils.analytics.AnalyticManager
import com.prirero.android.utils.analytics.events.LegalRequirementEvent
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.nio.charset.CharacterCodingException
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import timber.log.Timber

/**
 * Singleton whose property initializers call PrireRoApplication.getInstance(), so it must first be
 * touched only after the application instance exists.
 */
object LegalRequirementsManagerImpl : LegalRequirementsManager {

    /**
     * Each key is the branding plus a suffix; for example, branding demo gives
     * demo_legal_event_list_url, so each branding keeps separate values in the one default
     * preferences file.
     */
    val LEGAL_EVENT_LIST_URL_PREF = PrireRoApplication.getInstance().getAppBranding() + "_legal_event_list_url"
    val CACHED_LEGAL_DOCUMENTS_ETAG_PREF = PrireRoApplication.getInstance().getAppBranding() + "_cached_legal_documents_etag"
    val APP_LEGAL_DOCUMENTS_ACCEPTED_IDS_PREF = PrireRoApplication.getInstance().getAppBranding() + "_app_legal_requirements_accepted_ids"
    val EVENT_LEGAL_DOCUMENTS_ACCEPTED_IDS_PREF = PrireRoApplication.getInstance().getAppBranding() + "_event_legal_requirements_accepted_ids"

    /**
     * Path segments appended to the directory service base URL by the URL builders below.
     */
    const val LEGAL_REQUIREMENTS_SERVICES_URL = "legal/requirements/"
    const val CACHED_LEGAL_DOCUMENTS_SERVICE_URL = "legal/documents/"
    /**
     * Sent as the value of the platform request header on every request built from the headers
     * property.
     */
    const val PLATFORM_HEADER = "android"

    /**
     * The given set replaces whatever set was stored before; apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    override fun storeAppLegalRequirementsAcceptedIds(applicationContext: Context, legalRequirementIds: Set<String>) {
        val preferenzeAppSharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        preferenzeAppSharedPreferences.edit()
                .putStringSet(APP_LEGAL_DOCUMENTS_ACCEPTED_IDS_PREF, legalRequirementIds)
                .apply()
    }

    override fun getAppLegalRequirementsAcceptedIds(applicationContext: Context): Set<String> {
        // Wraps the stored set in a new HashSet so callers can change the result without touching
        // the set held by SharedPreferences; yields an empty set when nothing was stored.
        return HashSet(PreferenceManager.getDefaultSharedPreferences(applicationContext).getStringSet(APP_LEGAL_DOCUMENTS_ACCEPTED_IDS_PREF, emptySet()))
    }

    /**
     * Same pattern as the app IDs but under a separate key, so
     * clearEventLegalRequirementsAcceptedIds can drop event acceptances alone.
     */
    override fun storeEventLegalRequirementsAcceptedIds(applicationContext: Context, legalRequirementIds: Set<String>) {
        val preferenzeAppSharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        preferenzeAppSharedPreferences.edit()
                .putStringSet(EVENT_LEGAL_DOCUMENTS_ACCEPTED_IDS_PREF, legalRequirementIds)
                .apply()
    }

    override fun getEventLegalRequirementsAcceptedIds(applicationContext: Context): Set<String> {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        return HashSet(sharedPreferences.getStringSet(EVENT_LEGAL_DOCUMENTS_ACCEPTED_IDS_PREF, emptySet()))
    }

    /**
     * Removes only the event key; accepted app IDs stay stored.
     */
    override fun clearEventLegalRequirementsAcceptedIds(applicationContext: Context) {
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .edit()
                .remove(EVENT_LEGAL_DOCUMENTS_ACCEPTED_IDS_PREF)
                .apply()
    }

    /**
     * Records an analytics event naming the caller, then passes an empty short code, which
     * getLegalRequirementsUrl turns into the brand-only URL.
     */
    override fun getLegalRequirementsForBrand(brand: String, callback: LoadLegalRequirementsCallback, callerClassName: String) {
        AnalyticManager.getInstance().add(LegalRequirementEvent(callerClassName))
        makeLegalRequirementsRequest(brand, "", callback)
    }

    override fun getLegalRequirementsForBrandAndShortCode(brand: String, shortCode: String, callback: LoadLegalRequirementsCallback, callerClassName: String) {
        AnalyticManager.getInstance().add(LegalRequirementEvent(callerClassName))
        makeLegalRequirementsRequest(brand, shortCode, callback)
    }

    /**
     * Enqueues an asynchronous GET. Network failures are posted to callback.onDownloadFailed on
     * the main thread, while any received response, whatever its status, is handled by
     * manageResponseErrorCode on the OkHttp thread.
     */
    @VisibleForTesting
    fun makeLegalRequirementsRequest(brand: String, shortCode: String, callback: LoadLegalRequirementsCallback) {
        val remoteUrlLoader = RemoteUrlLoader(getLegalRequirementsUrl(brand, shortCode), headers)
        try {
            remoteUrlLoader.getEnqueued(null, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    mainHandler.post { callback.onDownloadFailed(e) }
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    manageResponseErrorCode(response, callback)
                }
            })
        } catch (e: MalformedURLException) {
            // If getEnqueued throws one of these, the error is only logged and the callback is
            // never called.
            showErrorLog(e)
        } catch (e: CharacterCodingException) {
            showErrorLog(e)
        }

    }

    /**
     * Conditional request for the full document set: If-None-Match carries the ETag saved after
     * the last successful download. Failures are only logged; nothing is reported back to the
     * caller.
     */
    fun makeCachedLegalDocumentRequest(brand: String, cachedStoreManager: CachedLegalDocumentsStoreManager, callerClassName: String) {
        AnalyticManager.getInstance().add(LegalRequirementEvent(callerClassName))

        val cachedLegalDocumentsUrl = getCachedLegalDocumentsUrl(brand)
        // The initializer reads the headers property, because the new local name is not yet in
        // scope there; the property builds a fresh map on each read, so adding the ETag changes
        // only this request.
        val headers = HashMap(headers)
        headers["If-None-Match"] = getCachedDocumentLegalUrlETag(PrireRoApplication.getInstance())
        val remoteUrlLoader = RemoteUrlLoader(cachedLegalDocumentsUrl, headers)
        try {
            remoteUrlLoader.getEnqueued(null, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    showErrorLog(e)
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    manageCachedLegalDocumentResponse(response, cachedStoreManager)
                }

            })
        } catch (e: MalformedURLException) {
            showErrorLog(e)
        } catch (e: CharacterCodingException) {
            showErrorLog(e)
        }

    }

    /**
     * Enqueues one conditional GET per PDF link in list order, without waiting for earlier ones to
     * finish; each anonymous callback captures its own link, so every response is saved under that
     * link's name.
     */
    @VisibleForTesting
    fun makePdfDocumentRequest(cachedLegalPdfLinks: ArrayList<CachedLegalPdfLink>, cachedStoreManager: CachedLegalDocumentsStoreManager) {
        for (currentPdfLink in cachedLegalPdfLinks) {
            val pdfName = generatePdfName(currentPdfLink)

            val headers = HashMap(headers)
            // Looked up under the generated file name, the same key
            // manageCachedPdfDocumentResponse stores ETags under.
            val eTag = getCachedPdfLegalUrlETag(cachedStoreManager, pdfName)
            // Stops at the first PDF that was stored without an ETag
            if (eTag == NO_ETAG) {
                return
            }
            headers["If-None-Match"] = eTag
            val remoteUrlLoader = RemoteUrlLoader(currentPdfLink.pdfUrl, headers)
            try {
                remoteUrlLoader.getEnqueued(null, object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        showErrorLog(e)
                    }

                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                        manageCachedPdfDocumentResponse(currentPdfLink, response, cachedStoreManager)
                    }

                })
            } catch (e: MalformedURLException) {
                showErrorLog(e)
            } catch (e: CharacterCodingException) {
                showErrorLog(e)
            }

        }
    }

    /**
     * Fetches the event-list document URL; on a response the handler writes it to preferences,
     * while transport failures are only logged.
     */
    fun makeEventListLegalDocumentRequest(brand: String) {
        val remoteUrlLoader = RemoteUrlLoader(getEventListLegalDocumentsUrl(brand), headers)
        try {
            remoteUrlLoader.getEnqueued(null, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    showErrorLog(e)
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    manageEventListLegalDocumentResponse(response)
                }
            })
        } catch (e: MalformedURLException) {
            showErrorLog(e)
        } catch (e: CharacterCodingException) {
            showErrorLog(e)
        }

    }

    @VisibleForTesting
    val headers: HashMap<String, String>
        get() {
            val headers = HashMap<String, String>()
            // For example, a default locale of en_US is sent as en-US.
            headers["Accept-Language"] = localeDefaultWithDashInsteadOfUnderscore
            headers["platform"] = PLATFORM_HEADER
            return headers
        }

    @VisibleForTesting
    fun getLegalRequirementsUrl(brand: String, shortCode: String): String {
        return if (shortCode.isEmpty()) {
            DirectoryService.getDirectoryServiceUrl() + LEGAL_REQUIREMENTS_SERVICES_URL + brand
        } else {
            DirectoryService.getDirectoryServiceUrl() + LEGAL_REQUIREMENTS_SERVICES_URL + brand + "/" + shortCode
        }
    }

    @VisibleForTesting
    fun getCachedLegalDocumentsUrl(brand: String): String {
        return DirectoryService.getDirectoryServiceUrl() + CACHED_LEGAL_DOCUMENTS_SERVICE_URL + brand + "/cache-all"
    }

    @VisibleForTesting
    fun getEventListLegalDocumentsUrl(brand: String): String {
        return DirectoryService.getDirectoryServiceUrl() + CACHED_LEGAL_DOCUMENTS_SERVICE_URL + brand + "/event-list"
    }

    @VisibleForTesting
    fun closeResponse(response: Response) {
        if (response.body() != null) {
            response.body()!!.close()
        }
    }

    /**
     * Maps the status to exactly one callback, posted to the main thread. A 200 whose body yields
     * an empty list is reported as missing, just like a 404. A parse failure also yields an empty
     * list.
     */
    internal fun manageResponseErrorCode(response: Response, callback: LoadLegalRequirementsCallback) {
        when (response.code()) {
            200 -> {
                val legalRequirements = parseLegalRequirementsResponse(response)
                if (legalRequirements.isEmpty()) {
                    mainHandler.post { callback.onDownloadMissing() }
                } else {
                    mainHandler.post { callback.onDownloadSuccess(legalRequirements) }
                }
            }
            404 -> mainHandler.post { callback.onDownloadMissing() }
            500 -> mainHandler.post { callback.onDownloadFailed(Throwable("500 - Internal Server error")) }
            else -> mainHandler.post { callback.onDownloadFailed(Throwable("Unknown fail reason. http code:" + response.code())) }
        }

        // Runs after the posts are queued; the posted lambdas hold the already parsed list, not
        // the response.
        closeResponse(response)
    }

    @VisibleForTesting
    fun manageCachedLegalDocumentResponse(response: Response, cachedStoreManager: CachedLegalDocumentsStoreManager) {
        when (response.code()) {
            200 -> {
                val parsedResponse = parseCachedLegalDocumentResponse(response)
                // This is an identity check against the shared sentinel, which only a thrown parse
                // returns. A null body instead returns a fresh empty pair, which passes this check
                // and leads to a cleared store with nothing new in it.
                if (parsedResponse === failedCachedLegalDocumentParse) {
                    closeResponse(response)
                    return
                }
                cachedStoreManager.clear()
                storeCachedLegalDocumentLinks(parsedResponse.first, cachedStoreManager)
                storeCachedLegalPdfLinks(parsedResponse.second, cachedStoreManager)
                val context = PrireRoApplication.getInstance()
                // A response without an etag header stores an empty string as the document ETag.
                storeCachedDocumentLegalUrlETag(context, response.header("etag") ?: "")

                // PDF downloads start only after the document links, the PDF links and the
                // document ETag have been stored.
                makePdfDocumentRequest(parsedResponse.second, cachedStoreManager)

            }
            404 -> showErrorLog(Exception("404"))
            500 -> showErrorLog(Exception("500 - Internal Server error"))
            else -> showErrorLog(Exception("Unknown fail reason. http code: " + response.code()))
        }

        closeResponse(response)
    }

    @VisibleForTesting
    fun manageCachedPdfDocumentResponse(cachedLegalPdfLink: CachedLegalPdfLink, response: Response, cachedStoreManager: CachedLegalDocumentsStoreManager) {

        if (response.code() != 200) {
            closeResponse(response)
            return
        }
        val pdfName = generatePdfName(cachedLegalPdfLink)
        savePdfFileOnCacheDir(pdfName, response)

        // header() only tests for presence; the value stored is the first etag value. Without one,
        // NO_ETAG is stored, and makePdfDocumentRequest returns when it reaches this PDF on a
        // later run.
        if (response.header("etag") != null) {
            storeCachedPdfLegalUrlETag(cachedStoreManager, pdfName, response.headers("etag")[0])
        } else {
            storeCachedPdfLegalUrlETag(cachedStoreManager, pdfName, NO_ETAG)
        }

    }

    @VisibleForTesting
    fun manageEventListLegalDocumentResponse(response: Response) {
        when (response.code()) {
            200 -> {
                val eventDocumentUrl = parseEventListLegalDocumentResponse(response)
                storeEventListLegalDocumentLink(PrireRoApplication.getInstance(), eventDocumentUrl)
            }
            404 -> showErrorLog(Exception("404"))
            500 -> showErrorLog(Exception("500 - Internal Server error"))
            else -> showErrorLog(Exception("Unknown fail reason. http code: " + response.code()))
        }

        closeResponse(response)
    }

    @VisibleForTesting
    @WorkerThread
    fun parseLegalRequirementsResponse(response: Response): ArrayList<LegalRequirement> {
        try {
            val objectMapper = ObjectMapperFactory.objectMapper
            return ArrayList(objectMapper.readValue(response.body()!!.string(), LegalRequirements::class.java).legalRequirements)

        } catch (e: Exception) {
            showErrorLog(e)
        }

        return ArrayList()
    }

    @VisibleForTesting
    fun parseCachedLegalDocumentResponse(response: Response): Pair<ArrayList<CachedLegalDocumentLink>, ArrayList<CachedLegalPdfLink>> {
        var listOfLinksParsed = ArrayList<CachedLegalDocumentLink>()
        var listOfPdfParsed = ArrayList<CachedLegalPdfLink>()
        if (response.body() != null) {
            try {
                val objectMapper = ObjectMapperFactory.objectMapper
                val parsedResponse = objectMapper.readValue(response.body()!!.bytes(), CachedLegalDocumentsContainer::class.java)
                listOfLinksParsed = parseCachedLegalDocumentLinks(parsedResponse.listOfLinks)
                listOfPdfParsed = parseCachedLegalPdfLinks(parsedResponse.listOfPdf)

            } catch (e: Exception) {
                showErrorLog(e)
                return failedCachedLegalDocumentParse
            }
        } else {
            showErrorLog(Exception("Legal Document response body is NULL!"))
        }

        return Pair(listOfLinksParsed, listOfPdfParsed)
    }

    @VisibleForTesting
    fun parseCachedLegalDocumentLinks(listOfLinksJsonNode: JsonNode): ArrayList<CachedLegalDocumentLink> {
        val listOfLinks = ArrayList<CachedLegalDocumentLink>()
        for (entry in listOfLinksJsonNode.fields()) {
            listOfLinks.add(CachedLegalDocumentLink(entry.key, parseCachedLegalDocumentData(entry.value)))
        }
        return listOfLinks
    }

    @VisibleForTesting
    fun parseCachedLegalPdfLinks(listOfPdfJsonNode: JsonNode): ArrayList<CachedLegalPdfLink> {
        val listOfLinks = ArrayList<CachedLegalPdfLink>()
        for (entry in listOfPdfJsonNode.fields()) {
            listOfLinks.add(CachedLegalPdfLink(entry.key, entry.value.asText()))
        }
        return listOfLinks
    }

    @VisibleForTesting
    fun parseCachedLegalDocumentData(htmlDataTranslationsJsonNode: JsonNode): ArrayList<CachedLegalDocumentData> {
        val listHtmlDataTranslations = ArrayList<CachedLegalDocumentData>()
        for (entry in htmlDataTranslationsJsonNode.fields()) {
            listHtmlDataTranslations.add(CachedLegalDocumentData(entry.key, entry.value.asText()))
        }
        return listHtmlDataTranslations
    }

    @VisibleForTesting
    fun parseEventListLegalDocumentResponse(response: Response): String {
        // Returns an empty string when there is no body or the url field is missing or JSON null.
        // That empty string is then stored as the link.
        if (response.body() != null) {
            val objectMapper = ObjectMapperFactory.objectMapper
            // Unlike the other parsers, this read is not wrapped in a try, so a malformed body
            // throws out of the OkHttp callback.
            val parsedResponse = objectMapper.readValue(response.body()!!.string(), JsonNode::class.java)
            if (parsedResponse.get("url")?.isNull == false) {
                return parsedResponse.get("url").asText()
            }
        }

        return ""
    }

    @VisibleForTesting
    fun showErrorLog(exception: Exception) {
        Timber.e(exception)
    }

    @VisibleForTesting
    val localeDefaultWithDashInsteadOfUnderscore: String
        get() {
            // Locale.toString() joins language and country with an underscore, which is replaced
            // with a dash.
            val locale = Locale.getDefault().toString()
            return locale.replace('_', '-')
        }

    @VisibleForTesting
    val brandingName: String
        get() = PrireRoApplication.getInstance().appBranding

    @VisibleForTesting
    val cacheDir: File
        get() {
            val prireRoApplication = PrireRoApplication.getInstance()
            return ExternalStorageHelper.getCacheDir(prireRoApplication.applicationContext)
        }

    @VisibleForTesting
    fun getCachedDocumentLegalUrlETag(applicationContext: Context) : String {
        return PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(CACHED_LEGAL_DOCUMENTS_ETAG_PREF, "")
    }

    @VisibleForTesting
    fun getCachedPdfLegalUrlETag(cachedStoreManager: CachedLegalDocumentsStoreManager, pdfName: String) : String {
        return cachedStoreManager.getETag(pdfName)
    }

    @VisibleForTesting
    fun storeCachedLegalDocumentLinks(cachedLegalDocumentLinks: ArrayList<CachedLegalDocumentLink>, cachedStoreManager: CachedLegalDocumentsStoreManager) {
        for (currentDocument in cachedLegalDocumentLinks) {
            cachedStoreManager.storeHtmlDocument(currentDocument)
        }
    }

    @VisibleForTesting
    fun storeCachedLegalPdfLinks(cachedLegalPdfLinks: ArrayList<CachedLegalPdfLink>, cachedStoreManager: CachedLegalDocumentsStoreManager) {
        cachedStoreManager.storePdfLinks(brandingName, cachedLegalPdfLinks.toTypedArray())
    }

    @VisibleForTesting
    fun storeCachedPdfLegalUrlETag(cachedStoreManager: CachedLegalDocumentsStoreManager, pdfName: String, eTag: String) {
        cachedStoreManager.storeETag(pdfName, eTag)
    }

    @VisibleForTesting
    fun storeCachedDocumentLegalUrlETag(applicationContext: Context, etag: String) {
        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putString(CACHED_LEGAL_DOCUMENTS_ETAG_PREF, etag).apply()
    }

    @VisibleForTesting
    fun generatePdfName(cachedLegalPdfLink: CachedLegalPdfLink): String {
        return cachedLegalPdfLink.language + "_" + cachedLegalPdfLink.pdfUrl.split("/").last()
    }

    @VisibleForTesting
    fun savePdfFileOnCacheDir(pdfName: String, response: Response) {
        var inputStream: InputStream? = null
        if (response.body() != null) {
            inputStream = response.body()!!.byteStream()
        }

        val destFile = File(cacheDir, pdfName)
        if (inputStream != null) {
            copyInputStreamToFile(destFile, inputStream)
        }
    }

    @VisibleForTesting
    fun storeEventListLegalDocumentLink(applicationContext: Context, eventListDocumentUrl: String) {
        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putString(LEGAL_EVENT_LIST_URL_PREF, eventListDocumentUrl).apply()
    }

    /**
     * Returns an empty string when no link has been stored yet.
     */
    fun getStoredEventListLegalDocumentLink(applicationContext: Context): String? {
        return PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(LEGAL_EVENT_LIST_URL_PREF, "")
    }

    /**
     * Marker stored instead of a real ETag when a PDF response had no etag header.
     */
    const val NO_ETAG = "no_etag"

    /**
     * Shared instance returned on parse failure; callers must compare it with === because an
     * ordinary empty result holds equal but distinct lists.
     */
    private val failedCachedLegalDocumentParse = Pair(ArrayList<CachedLegalDocumentLink>(), ArrayList<CachedLegalPdfLink>())

    /**
     * Handler on the main looper, so the LoadLegalRequirementsCallback methods run on the UI
     * thread rather than on OkHttp's threads.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

}

// Writes the whole stream into the given file and closes both
fun copyInputStreamToFile(file: File, inputStream: InputStream) {
    // The nested use blocks close the input even if opening the output fails; outputStream()
    // truncates any existing file before copying.
    inputStream.use { input ->
        file.outputStream().use { output ->
            input.copyTo(output)
        }
    }
}
