/*
 * Registers this device's push token with each event's server and deletes it again. Failed calls
 * are recorded so that later calls can resend them. createPushToken first replays the stored
 * creation and deletion failures. It then asks for a token for the active event only if storage
 * holds neither a token nor a pending retry for it. Each request runs as a coroutine in a
 * supervisor scope on the injectable IO dispatcher. All results, retry marks and pending delete
 * endpoints live in the shared PushTokenStorage.
 */
package com.prirero.android.pushtoken

import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import com.prirero.android.PrireRoApplication
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.api.PrireRoApi
import com.prirero.android.helpers.AppHelper
import com.prirero.android.helpers.DeviceHelper
import com.prirero.android.helpers.NetworkHelper
import com.prirero.android.models.MeDoc
import com.prirero.android.models.PrireRoEvent
import com.prirero.android.utils.AndroidUDID
import com.prirero.android.utils.ObjectMapperFactory
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Response
import timber.log.Timber

// Handles updated and new events by ensuring that push token is created and stored in the server
// Stores failed requests for retry
object PushTokenManager {

    /**
     * Push token registration endpoint relative path
     */
    const val REGISTER_PATH = "/push/register"

    /**
     * Push token deletion endpoint relative path
     */
    private const val PUSH_PATH = "/push"
    /**
     * Passed to every launch, so it overrides the scope's Main dispatcher; setIoDispatcher
     * replaces it for all later requests.
     */
    private var defaultIoDispatcher: CoroutineDispatcher = Dispatchers.IO
    private val prireRoApplication: PrireRoApplication = PrireRoApplication.getInstance()
    private val pushTokenManagerJob: CompletableJob = SupervisorJob()
    /**
     * With a SupervisorJob, one failed launched request does not cancel the others running in this
     * scope.
     */
    private val pushTokenManagerScope = CoroutineScope(Dispatchers.Main + pushTokenManagerJob)

    /**
     * Shared by creation, deletion and both retry paths; setPushTokenStorage swaps it for all of
     * them at once.
     */
    private var storage: PushTokenStorage = PushTokenStorage()

    fun createPushToken(prireRoApplication: PrireRoApplication) {
        // Updated events: requests that failed before are sent again
        retryFailedPushToken()
        // Retries above still run when there is no active event; only the new-event request is
        // skipped.
        val activeEvent = prireRoApplication.activeEvent ?: return

        // New Event: create push token for event
        if (shouldRequestPushToken(activeEvent)) {
            requestPushTokenCreation(activeEvent)
        }
    }

    fun deletePushToken(prireRoEvent: PrireRoEvent) {
        // Delete event push token
        val pushTokenStorageUniqueKey = storage.getUniqueKey(prireRoEvent)
        // Clears any pending creation retry for this event first, so retryFailedPushTokenCreations
        // will not register a token for an event being deleted.
        storage.updateRetry(pushTokenStorageUniqueKey)
        val pushTokenId =
            storage.getRequestPushTokenInPreferences(prireRoEvent) ?: return
        requestPushTokenDeletion(
            pushTokenStorageUniqueKey,
            getPushTokenDeletionEndpoint(prireRoEvent, pushTokenId)
        )
    }

    @VisibleForTesting
    @WorkerThread
    fun parsePushTokenResponse(response: Response): PushToken {
        // Reads the body as bytes and maps it to PushToken. A parse failure propagates to the
        // caller's catch in requestPushTokenCreation, which marks the event for retry.
        return ObjectMapperFactory.getObjectMapper()
            .readValue(response.body()?.bytes(), PushToken::class.java)
    }

    @VisibleForTesting
    fun setPushTokenStorage(pushTokenStorage: PushTokenStorage) {
        storage = pushTokenStorage
    }

    @VisibleForTesting
    fun setIoDispatcher(testIoDispatcher: CoroutineDispatcher) {
        defaultIoDispatcher = testIoDispatcher
    }

    @VisibleForTesting
    fun shouldRequestPushToken(activeEvent: PrireRoEvent): Boolean {
        // A stored token gives false, and so does a pending retry, because
        // retryFailedPushTokenCreations resends that one; only an event with neither gets true.
        return !storage.has(activeEvent) && !storage.hasRetry(activeEvent)
    }

    @VisibleForTesting
    fun requestPushTokenCreation(prireRoEvent: PrireRoEvent) {
        pushTokenManagerScope.launch(defaultIoDispatcher) {
            try {
                val response = createPushRemoteUrlLoader(
                    getPushRegisterEndpoint(prireRoEvent),
                    getServerAuthHeaders(prireRoEvent)
                ).post(getPushRegisterParams())
                // Only 2xx responses are parsed; any other status takes the retry branch without
                // reading the body.
                if (response.isSuccessful) {
                    val pushToken = parsePushTokenResponse(response)
                    val eventKey = storage.getUniqueKey(prireRoEvent)
                    // The token is stored before the retry mark is cleared.
                    storage.store(prireRoEvent, pushToken)
                    storage.updateRetry(eventKey) // remove from retry
                } else { // unsuccessful response: store for retry process
                    storage.markRetry(prireRoEvent)
                }
            } catch (exception: Exception) {
                logWarning(exception)
                storage.markRetry(prireRoEvent) // some method threw exception
            }
        }
    }

    @VisibleForTesting
    fun requestPushTokenDeletion(pushTokenStorageUniqueKey: String, deleteTokenEndpoint: String) {
        pushTokenManagerScope.launch(defaultIoDispatcher) {
            try {
                val response =
                    createDeleteRemoteUrlLoader(deleteTokenEndpoint)
                        .delete()
                if (response.isSuccessful) {
                    // The pending delete mark is cleared first, then the stored token entry under
                    // the same key is removed.
                    storage.updateDelete(pushTokenStorageUniqueKey)
                    storage.remove(pushTokenStorageUniqueKey)
                } else { // unsuccessful response: store for retry process
                    // The full endpoint URL is saved with the key so retryFailedPushTokenDeletions
                    // can resend it without needing the event.
                    storage.markDelete(pushTokenStorageUniqueKey, deleteTokenEndpoint)
                }
            } catch (exception: Exception) {
                logWarning(exception)
                storage.markDelete(pushTokenStorageUniqueKey, deleteTokenEndpoint) // some method threw exception
            }
        }
    }

    fun retryFailedPushToken() {
        retryFailedPushTokenCreations()
        retryFailedPushTokenDeletions()
    }

    @VisibleForTesting
    fun retryFailedPushTokenCreations() {
        // A null result becomes an empty map, so the filter below drops every event and nothing is
        // resent.
        val retryEventIds = storage.getAllRetryEventIds() ?: HashMap<String, Any?>()
        // Loads the document's events and keeps those whose eventId appears among the retry map's
        // values. The map step launches a creation for each kept event. Errors are logged before
        // the flatMap, and both subscribe handlers ignore their input.
        MeDoc.get().observeOn(Schedulers.io())
            .doOnError(Timber::e)
            .flatMapObservable { navDoc -> Observable.fromIterable(navDoc.events.values) }
            .observeOn(Schedulers.computation())
            .filter { retryEventIds.containsValue(it.eventId) }
            .map { requestPushTokenCreation(it) }
            .subscribe({ }, { })
    }

    @VisibleForTesting
    fun retryFailedPushTokenDeletions() {
        val retryDeletions = storage.getAllDeleteRetryEndPoints()
        // Each entry's key is the storage key and its value is the saved endpoint, passed on as a
        // string; a null map skips all deletions.
        retryDeletions?.map {
            requestPushTokenDeletion(it.key, it.value.toString())
        }
    }

    @VisibleForTesting
    fun getNodeApiEventUrl(nodeUrl: String, eventId: String): String {
        // Appends "/push/register" to the event's node API URL. For example, the URL for event
        // "abc" becomes that URL plus "/push/register".
        return PrireRoApi.getNodeApiEventUrl(nodeUrl, eventId) + REGISTER_PATH
    }

    @VisibleForTesting
    fun getPushRegisterEndpoint(activeEvent: PrireRoEvent): String {
        return getNodeApiEventUrl(activeEvent.nodeUrl, activeEvent.eventId)
    }

    @VisibleForTesting
    fun getServerAuthHeaders(prireRoEvent: PrireRoEvent): MutableMap<String, String> {
        return NetworkHelper.getServerAuthHeaders(prireRoEvent)
    }

    @VisibleForTesting
    fun createPushRemoteUrlLoader(
        pushRegisterEndpoint: String,
        headers: MutableMap<String, String>
    ): RemoteUrlLoader {
        return RemoteUrlLoader(pushRegisterEndpoint, headers)
    }

    @VisibleForTesting
    fun deviceName(): String {
        return DeviceHelper.getDeviceLongName()
    }

    @VisibleForTesting
    fun appVersion(): String {
        return AppHelper.getAppVersion()
    }

    @VisibleForTesting
    fun udId(): String {
        return AndroidUDID.getUdid()
    }

    @VisibleForTesting
    fun getFcmRegistrationToken() = prireRoApplication.fcmRegistrationToken

    @VisibleForTesting
    fun logWarning(throwable: Throwable) {
        Timber.w(throwable)
    }

    @VisibleForTesting
    fun getPushRegisterParams(): HashMap<String, String> {
        // The platform, device_type and udid fields are constants. Only version, FCM token, device
        // name and device_id vary per install.
        val params = HashMap<String, String>()
        params["platform"] = "android"
        params["app_version"] = appVersion()
        params["token"] = getFcmRegistrationToken()
        params["device_name"] = deviceName()
        params["device_id"] = udId()
        params["device_type"] = "POD"
        params["udid"] = "N/A"
        return params
    }

    @VisibleForTesting
    fun getPushTokenDeletionEndpoint(activeEvent: PrireRoEvent, pushTokenId: String): String {
        // Builds the same event URL as registration but appends "/push/<id>". For token id "42"
        // this gives the event URL plus "/push/42".
        return PrireRoApi.getNodeApiEventUrl(activeEvent.nodeUrl, activeEvent.eventId) +
            "$PUSH_PATH/$pushTokenId"
    }

    @VisibleForTesting
    fun createDeleteRemoteUrlLoader(deleteTokenEndpoint: String): RemoteUrlLoader {
        return RemoteUrlLoader(deleteTokenEndpoint)
    }
}
