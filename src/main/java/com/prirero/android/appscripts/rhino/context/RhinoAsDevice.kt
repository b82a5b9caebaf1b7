/*
 * Exposes device information and services to Rhino scripts. Most @JSGetter properties and
 * @JSFunction methods forward to defaults in AsDeviceCommonAdapter. distance and steps instead
 * call the wrapped adaptee directly, after wrapping the script callback with toAsFunction. The
 * ibeacons and sharing getters return further JsObjectAdapter objects, so a script reaches those
 * nested objects through this one.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsDeviceCommonAdapter
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsBeaconsManager
import com.prirero.android.appscripts.core.context.AsDevice
import com.prirero.android.appscripts.core.context.AsSharing
import com.prirero.android.appscripts.rhino.AsScriptableObject
import java.lang.reflect.InvocationTargetException
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsDevice : AsScriptableObject<AsDevice>(), AsDeviceCommonAdapter<Function> {

    /**
     * Timestamps arrive as Double because JavaScript numbers are doubles, and null is passed on as
     * is. Scripts call this as the function distance, while the adaptee method is getDistance.
     */
    @JSFunction
    fun distance(startTimestamp: Double?, endTimestamp: Double?, callback: Function?) {
        adaptee.getDistance(startTimestamp, endTimestamp, toAsFunction(callback))
    }

    /**
     * The Throws annotation lists reflection exceptions the adapter's getter may raise, declaring
     * them as checked for Java callers.
     */
    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override val ibeacons: JsObjectAdapter<AsBeaconsManager>?
        get() = super<AsDeviceCommonAdapter>.ibeacons

    @get:JSGetter
    override val id: String?
        get() = super<AsDeviceCommonAdapter>.id

    /**
     * The annotation sits on the method rather than a property getter. Rhino drops the get prefix,
     * so scripts read this as isIn24HourFormat, and likewise isOnline below.
     */
    @JSGetter
    override fun getIsIn24HourFormat(): Boolean {
        return super<AsDeviceCommonAdapter>.getIsIn24HourFormat()
    }

    @JSGetter
    override fun getIsOnline(): Boolean {
        return super<AsDeviceCommonAdapter>.getIsOnline()
    }

    @get:JSGetter
    override val language: String?
        get() = super<AsDeviceCommonAdapter>.language

    @get:JSGetter
    override val locale: String?
        get() = super<AsDeviceCommonAdapter>.locale

    @get:JSGetter
    override val modelCode: String?
        get() = super<AsDeviceCommonAdapter>.modelCode

    @get:JSGetter
    override val modelName: String?
        get() = super<AsDeviceCommonAdapter>.modelName

    @get:JSGetter
    override val orientation: String?
        get() = super<AsDeviceCommonAdapter>.orientation

    @get:JSGetter
    override val platform: String?
        get() = super<AsDeviceCommonAdapter>.platform

    @get:JSGetter
    @get:Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override val sharing: JsObjectAdapter<AsSharing>?
        get() = super<AsDeviceCommonAdapter>.sharing

    @get:JSGetter
    override val timezone: String?
        get() = super<AsDeviceCommonAdapter>.timezone

    @get:JSGetter
    override val type: String?
        get() = super<AsDeviceCommonAdapter>.type

    @get:JSGetter
    override val webViewVersion: String?
        get() = super<AsDeviceCommonAdapter>.webViewVersion

    @JSFunction
    override fun showOpenSourceLibraries() {
        super<AsDeviceCommonAdapter>.showOpenSourceLibraries()
    }

    /**
     * Mirrors distance with the same timestamp and callback handling, but forwards to getSteps.
     */
    @JSFunction
    fun steps(startTimestamp: Double?, endTimestamp: Double?, callback: Function?) {
        adaptee.getSteps(startTimestamp, endTimestamp, toAsFunction(callback))
    }

    @JSFunction
    override fun checkFingerprintSupported(function: Function?) {
        super<AsDeviceCommonAdapter>.checkFingerprintSupported(function)
    }

    override fun createAdaptee(): AsDevice {
        return super<AsDeviceCommonAdapter>.createAdaptee()
    }

    override fun permissions(map: Map<*, *>?, function: Function?) {
        super<AsDeviceCommonAdapter>.permissions(map, function)
    }

    @JSFunction
    fun permissions(params: NativeObject?, callBackFunction: Function?) {
        super<AsDeviceCommonAdapter>.permissions(params, callBackFunction)
    }

    /**
     * Left empty, so no extra setup runs for this class.
     */
    override fun jsConstructor() {}
}
