package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsBeaconsManager
import com.prirero.android.appscripts.core.context.AsDevice
import com.prirero.android.appscripts.core.context.AsSharing
import java.lang.reflect.InvocationTargetException
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

/**
 * Exposes device properties to scripts; each JSGetter becomes a read-only property on the script
 * side.
 */
interface AsDeviceCommonAdapter<in F> :
    JsObjectCommonAdapter<AsDevice, F> {
    override fun createAdaptee(): AsDevice {
        return AsDevice()
    }

    /**
     * The getter declares reflection exceptions so failures creating the nested adapter reach the
     * caller instead of being wrapped here.
     */
    val ibeacons: JsObjectAdapter<AsBeaconsManager>?
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        @JSGetter get() {
            return adaptee.getIbeacons()
        }

    /**
     * Shows dialogs with information about open source libraries
     */
    @JSFunction
    fun showOpenSourceLibraries() {
        adaptee.showOpenSourceLibraries()
    }

    /**
     * The `device.platform` property
     */
    val platform: String?
        @JSGetter get() = adaptee.getPlatform()

    /**
     * The result is delivered through the callback, not returned, so the script call returns
     * before the answer arrives.
     */
    @JSFunction
    fun checkFingerprintSupported(callbackFunction: F?) {
        adaptee.checkFingerprintSupported(toAsFunction(callbackFunction))
    }

    /**
     * The `device.id` property.
     */
    val id: String?
        @JSGetter get() = adaptee.getId()

    /**
     * Checks the list of permissions for whether the app has asked for them or not
     */
    fun permissions(params: Map<*, *>?, callbackFunction: F?) {
        // Without a JSFunction annotation this method is not marked for script exposure the way
        // checkFingerprintSupported is.
        adaptee.permissions(params, toAsFunction(callbackFunction))
    }

    val language: String?
        @JSGetter get() = adaptee.getLanguage()

    val locale: String?
        @JSGetter get() = adaptee.getLocale()

    /**
     * Checks whether device is in 24 hour mode - false when in 12 hour and true in 24 hour
     */
    @JSGetter
    fun getIsIn24HourFormat(): Boolean = adaptee.getIsIn24HourFormat()

    val orientation: String?
        @JSGetter get() = adaptee.getOrientation()

    /**
     * The sharing object
     * @return sharing object adapter
     */
    val sharing: JsObjectAdapter<AsSharing>?
        @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
        @JSGetter get() {
            // As with ibeacons, the nested object is returned wrapped in its own adapter and may
            // be null.
            return adaptee.getSharing()
        }

    /**
     * Android - Device Manufacturer, example:  "samsung"
     * iOS - "apple"
     * Web - "web"
     */
    val type: String?
        @JSGetter get() = adaptee.getType()

    /**
     * getModelName
     * get model name
     * @return String the model name
     */
    val modelName: String?
        @JSGetter get() = adaptee.getModelName()

    /**
     * getModelCode
     * get the model code
     * @return String model code
     */
    val modelCode: String?
        @JSGetter get() = adaptee.getModelCode()

    /**
     * getTimezone
     * get the timezone
     * @return String timezone
     */
    val timezone: String?
        @JSGetter get() = adaptee.getTimezone()

    /**
     * Declared as a getter function rather than a property, so the value is read from the adaptee
     * on every access and never cached here.
     */
    @JSGetter
    fun getIsOnline(): Boolean = adaptee.getIsOnline()

    val webViewVersion: String?
        @JSGetter get() = adaptee.getWebViewVersion()
}
