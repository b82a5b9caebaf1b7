/*
 * Builds a new issueInfo.AppInfoAndDeviceStatus on each call. It fills it with the system language
 * and locale, the device id, the app version, the IP address and the device name. The values come
 * from the device, application and network helpers at the moment of the call.
 */
package com.prirero.android.helpers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.dto.issueInfo;

public final class StatusHelper {
    private StatusHelper() {
    }

    @JsonProperty("app_manifest")
    public static issueInfo.AppInfoAndDeviceStatus getAppInfoAndDeviceStatus() {
        issueInfo.AppInfoAndDeviceStatus status = new issueInfo.AppInfoAndDeviceStatus();
        status.systemLanguage = DeviceHelper.getSystemIso639Language();
        status.systemLocale = DeviceHelper.getSystemDefaultLocaleString();
        status.deviceId = PrireRoApplication.getInstance().getDeviceUdid();
        status.version = AppHelper.INSTANCE.getAppVersion();
        status.ipAddress = NetworkHelper.getIpAddress();
        status.device = DeviceHelper.getDeviceLongName();

        return status;
    }
}
