/*
 * Gives Rhino scripts access to AsBeaconsManager. Every member forwards to
 * AsBeaconsManagerCommonAdapter, with Rhino's Function as the callback type. The create methods
 * hand back radars and virtual beacons as JsObjectAdapter values. The remove and stop methods
 * instead take the Rhino wrapper classes RhinoAsRadar and RhinoAsVirtualBeacon.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsBeaconsManagerCommonAdapter
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsBeaconsManager
import com.prirero.android.appscripts.core.model.AsRadar
import com.prirero.android.appscripts.core.model.AsVirtualBeacon
import com.prirero.android.appscripts.rhino.AsScriptableObject
import com.prirero.android.appscripts.rhino.model.RhinoAsRadar
import com.prirero.android.appscripts.rhino.model.RhinoAsVirtualBeacon
import java.lang.reflect.InvocationTargetException
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsBeaconsManager : AsScriptableObject<AsBeaconsManager>(), AsBeaconsManagerCommonAdapter<Function> {

    override fun createAdaptee(): AsBeaconsManager {
        return super<AsBeaconsManagerCommonAdapter>.createAdaptee()
    }

    /**
     * This is not an override. The shared adapter's initialize takes other parameter types, and
     * this NativeObject form is the one marked for scripts.
     */
    @JSFunction
    fun initialize(initData: NativeObject?, callbackFunc: Function?) {
        super<AsBeaconsManagerCommonAdapter>.initialize(initData, callbackFunc)
    }

    @JSFunction
    override fun setDetectionEnabledListener(callbackFunc: Function?) {
        super<AsBeaconsManagerCommonAdapter>.setDetectionEnabledListener(callbackFunc)
    }

    @JSFunction
    override fun setDetectionDisabledListener(callbackFunc: Function?) {
        super<AsBeaconsManagerCommonAdapter>.setDetectionDisabledListener(callbackFunc)
    }

    /**
     * The result is declared nullable, so a script may get null from createRadar.
     * createVirtualBeacon below declares a non-null result instead.
     */
    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun createRadar(radarData: NativeObject?): JsObjectAdapter<AsRadar>? {
        return super<AsBeaconsManagerCommonAdapter>.createRadar(radarData)
    }

    /**
     * Creates a virtual beacon with the given params.
     *
     * @param virtualBeaconData beacon parameters
     * @return AsVirtualBeacon adapter
     */
    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun createVirtualBeacon(virtualBeaconData: NativeObject?): JsObjectAdapter<AsVirtualBeacon> {
        // The return type is non-null, so no null from this call can reach the script.
        return super<AsBeaconsManagerCommonAdapter>.createVirtualBeacon(virtualBeaconData)
    }

    /**
     * The parameter is the concrete wrapper class, not JsObjectAdapter, so the argument has to be
     * a RhinoAsRadar. stopVirtualBeacon likewise takes a RhinoAsVirtualBeacon.
     */
    @JSFunction
    fun removeRadar(radarToRemove: RhinoAsRadar?) {
        super<AsBeaconsManagerCommonAdapter>.removeRadar(radarToRemove)
    }

    @JSFunction
    fun stopVirtualBeacon(asVirtualBeacon: RhinoAsVirtualBeacon?) {
        super<AsBeaconsManagerCommonAdapter>.stopVirtualBeacon(asVirtualBeacon)
    }

    @JSFunction
    override fun shutdown(callbackFunc: Function?) {
        super<AsBeaconsManagerCommonAdapter>.shutdown(callbackFunc)
    }

    override fun jsConstructor() {}
}
