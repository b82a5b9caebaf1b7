/*
 * Exposes a core radar to Rhino scripts, which can register and remove event listeners and start
 * or stop it. Kotlin code sets up the tracked region through the unannotated
 * initializeTrackedRegion. Script functions reach the core object only after toAsFunctionListener
 * converts them into core listeners, and equality, hashing and toString defer to the wrapped
 * radar.
 */
package com.prirero.android.appscripts.rhino.model

import androidx.annotation.VisibleForTesting

import com.prirero.android.appscripts.core.model.AsRadar
import com.prirero.android.appscripts.rhino.AsScriptableObject

import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsRadar : AsScriptableObject<AsRadar>() {

    @JSFunction
    fun addEventListener(eventString: String?, function: Function?): String? {
        // The script function is converted before it is registered, and the core radar's string
        // result is returned to the script unchanged.
        return adaptee.addEventListener(eventString, toAsFunctionListener(function))
    }

    fun initializeTrackedRegion(radarId: String?, beaconUuid: String?, shouldMonitorBtle: Boolean?) {
        adaptee.initializeTrackedRegion(radarId, beaconUuid, shouldMonitorBtle)
    }

    @JSFunction
    fun removeAllEventListeners(): Boolean {
        return adaptee.removeAllEventListeners()
    }

    @JSFunction
    fun removeEventListener(listenerId: String?): Boolean {
        return adaptee.removeEventListener(listenerId)
    }

    @JSFunction
    fun start() {
        adaptee.start()
    }

    @JSFunction
    fun stop() {
        adaptee.stop()
    }

    @get:VisibleForTesting
    @get:JSGetter
    val trackedUuid: String?
        get() = adaptee.trackedUuid

    override fun jsConstructor() {}

    override fun toString(): String {
        return adaptee.toString()
    }

    override fun hashCode(): Int {
        return adaptee.hashCode()
    }

    override fun createAdaptee() = AsRadar()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is RhinoAsRadar) return false

        return adaptee == other.adaptee
    }
}
