/*
 * Builds, once at construction, a string-keyed map that describes the running app and device. It
 * holds fixed platform and device-type values, the app version and package name, system language
 * and locale, device name, the application's branding and scheme, device identifiers, OS version
 * and IP address.
 */
package com.prirero.android.models

import android.os.Build

import com.prirero.android.PrireRoApplication
import com.prirero.android.helpers.AppHelper
import com.prirero.android.helpers.DeviceHelper
import com.prirero.android.helpers.NetworkHelper
import com.prirero.android.utils.AndroidUDID

data class AppManifest(val prireRoApplication: PrireRoApplication) {

    /**
     * Only the init block fills this map, but it is a public var, so callers can add to it or
     * replace it after construction.
     */
    var manifestMap: HashMap<String, Any> = hashMapOf()

    init {
        manifestMap["platform"] = "android"
        manifestMap["version"] = AppHelper.getAppVersion()
        manifestMap["bundle_id"] = prireRoApplication.packageName
        manifestMap["system_lang"] = DeviceHelper.getSystemIso639Language()
        manifestMap["system_locale"] = DeviceHelper.getSystemDefaultLocaleString()
        manifestMap["device"] = DeviceHelper.getDeviceLongName()
        manifestMap["branding"] = prireRoApplication.appBranding
        manifestMap["scheme"] = prireRoApplication.appSchemeId
        manifestMap["device_type"] = "POD"
        manifestMap["device_id"] = AndroidUDID.getUdid()
        manifestMap["device_serial"] = Build.SERIAL
        manifestMap["os_version"] = DeviceHelper.getOsVersion()
        manifestMap["ip_address"] = NetworkHelper.getIpAddress()
    }
}
