/*
 * Reports this device's status to the active event's server by posting device and app details to a
 * status endpoint on a background coroutine. updateDeviceStatusDocument is the entry point and
 * does nothing when there is no active event. requestDeviceStatus builds the endpoint URL and auth
 * headers from the event and posts the parameter map through a RemoteUrlLoader. It logs any
 * exception as a warning instead of rethrowing it. The thin wrappers and the replaceable
 * dispatcher let tests substitute their own behaviour.
 */
package com.prirero.android.models

import androidx.annotation.VisibleForTesting

import com.prirero.android.PrireRoApplication
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.api.PrireRoApi
import com.prirero.android.helpers.AppHelper
import com.prirero.android.helpers.DeviceHelper
import com.prirero.android.helpers.NetworkHelper
import com.prirero.android.utils.AndroidUDID

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import timber.log.Timber

object DeviceStatus {
    private const val DEVICES_STATUS_ENDPOINT = "/log/app/status"

    /**
     * The dispatcher that status requests run on. setIoDispatcher replaces it, and only requests
     * launched after that use the new one.
     */
    private var defaultIoDispatcher: CoroutineDispatcher = Dispatchers.IO

    @VisibleForTesting
    fun appVersion(): String = AppHelper.getAppVersion()

    @VisibleForTesting
    fun createRemoteUrlLoader(deviceStatusEndpoint: String, headers: Map<String, String>) =
            RemoteUrlLoader(deviceStatusEndpoint, headers)

    @VisibleForTesting
    fun deviceLongName(): String = DeviceHelper.getDeviceLongName()

    @VisibleForTesting
    fun getDeviceStatusEndpoint(prireRoEvent: PrireRoEvent): String =
            nodeApiEventUrl(prireRoEvent.nodeUrl, prireRoEvent.eventId)

    /**
     * Every value is a string. Compared with AppManifest, this map leaves out branding, scheme,
     * serial and IP address and names the version key app_version.
     */
    @VisibleForTesting
    fun getDeviceStatusParams(): HashMap<String, String> =
            hashMapOf(
                    "platform" to platformName(),
                    "device" to deviceLongName(),
                    "device_id" to udId(),
                    "app_version" to appVersion(),
                    "os_version" to osVersion(),
                    "system_locale" to systemDefaultLocaleString()
            )

    @VisibleForTesting
    fun getServerAuthHeaders(prireRoEvent: PrireRoEvent): Map<String, String> =
            NetworkHelper.getServerAuthHeaders(prireRoEvent)

    @VisibleForTesting
    fun logWarning(throwable: Throwable) = Timber.w(throwable)

    @VisibleForTesting
    fun nodeApiEventUrl(nodeUrl: String, eventId: String): String =
            PrireRoApi.getNodeApiEventUrl(nodeUrl, eventId) + DEVICES_STATUS_ENDPOINT

    @VisibleForTesting
    fun osVersion(): String = DeviceHelper.getOsVersion()

    @VisibleForTesting
    @Suppress("TooGenericExceptionCaught")
    fun requestDeviceStatus(prireRoEvent: PrireRoEvent) {
        // Dispatchers.Main is overridden by the dispatcher passed to launch, so the body runs on
        // defaultIoDispatcher. Each call makes a fresh scope and returns at once, and no caller
        // holds a handle to cancel or await the request.
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch(defaultIoDispatcher) {
            try {
                val deviceStatusEndpoint = getDeviceStatusEndpoint(prireRoEvent)
                val serverAuthHeaders = getServerAuthHeaders(prireRoEvent)
                // close is called on whatever post returns, and nothing else from it is used.
                createRemoteUrlLoader(deviceStatusEndpoint, serverAuthHeaders)
                        .post(getDeviceStatusParams())
                        .close()
            } catch (e: Exception) {
                logWarning(e)
            }
        }
    }

    @VisibleForTesting
    fun setIoDispatcher(testIoDispatcher: CoroutineDispatcher) {
        defaultIoDispatcher = testIoDispatcher
    }

    @VisibleForTesting
    fun systemDefaultLocaleString(): String = DeviceHelper.getSystemDefaultLocaleString()

    @VisibleForTesting
    fun udId(): String = AndroidUDID.getUdid()

    fun updateDeviceStatusDocument(prireRoApplication: PrireRoApplication) {
        // run passes the event in as this. When activeEvent is null, no request is made.
        prireRoApplication.activeEvent?.run { requestDeviceStatus(this) }
    }

    @VisibleForTesting
    fun platformName() = "android"
}
