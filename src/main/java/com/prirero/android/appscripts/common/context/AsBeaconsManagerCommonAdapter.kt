package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsBeaconsManager
import com.prirero.android.appscripts.core.model.AsRadar
import com.prirero.android.appscripts.core.model.AsVirtualBeacon
import java.lang.reflect.InvocationTargetException
import org.mozilla.javascript.annotations.JSFunction

/**
 * Radars and virtual beacons cross this boundary as JsObjectAdapter wrappers, so the objects
 * handed to removeRadar and stopVirtualBeacon are the ones the create methods return.
 */
@Suppress("UNCHECKED_CAST")
interface AsBeaconsManagerCommonAdapter<F : Any?> : JsObjectCommonAdapter<AsBeaconsManager, F> {

    override fun createAdaptee() = AsBeaconsManager()

    /**
     * Creates a radar in BeaconsManager
     *
     * @param radarData Actual data of the radar
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun createRadar(radarData: Map<*, *>?): JsObjectAdapter<AsRadar>? =
        adaptee.createRadar(radarData)

    /**
     * Unlike createRadar, the result type is not nullable, so AsBeaconsManager must always return
     * an adapter here.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun createVirtualBeacon(virtualBeaconData: Map<*, *>?): JsObjectAdapter<AsVirtualBeacon> {
        return adaptee.createVirtualBeacon(
            virtualBeaconData
        )
    }

    /**
     * Not annotated for scripts; the callback is converted before AsBeaconsManager sees it.
     */
    fun initialize(initData: Map<*, *>?, callbackFunc: F?) {
        adaptee.initialize(initData, toAsFunction(callbackFunc))
    }

    /**
     * Removes the given radar from BeaconsManager
     *
     * @param radarToRemove
     */
    fun removeRadar(radarToRemove: JsObjectAdapter<AsRadar>?) {
        // Passed as the wrapper, not the unwrapped AsRadar.
        adaptee.removeRadar(radarToRemove)
    }

    /**
     * Sets listener called when detection should be disabled
     * @category Admin function
     * @param callbackFunc - event listener function
     */
    @JSFunction
    fun setDetectionDisabledListener(callbackFunc: F?) {
        // The enabled and disabled listeners are set separately; each call hands over a freshly
        // converted callback.
        adaptee.setDetectionDisabledListener(toAsFunction(callbackFunc))
    }

    /**
     * Sets listener called when detection should be enabled
     * @category Admin function
     * @param callbackFunc - event listener function
     */
    @JSFunction
    fun setDetectionEnabledListener(callbackFunc: F?) {
        adaptee.setDetectionEnabledListener(toAsFunction(callbackFunc))
    }

    /**
     * Shuts down BeaconsManager
     * @category Core
     */
    @JSFunction
    fun shutdown(callbackFunc: F?) {
        // Shutdown completion is reported through the callback, which may be null.
        adaptee.shutdown(toAsFunction(callbackFunc))
    }

    /**
     * Stops given virtual beacon
     *
     * @param asVirtualBeacon - virtual beacon that has to be stopped
     */
    fun stopVirtualBeacon(asVirtualBeacon: JsObjectAdapter<AsVirtualBeacon>?) {
        adaptee.stopVirtualBeacon(asVirtualBeacon)
    }

}
