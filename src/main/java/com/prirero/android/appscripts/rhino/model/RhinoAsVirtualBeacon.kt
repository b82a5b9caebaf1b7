/*
 * Exposes a core virtual beacon to Rhino scripts as a thin delegate. Scripts can add or remove
 * event listeners, start and stop it, and read its advertising state. Setup calls such as
 * initialize, setMajor, setMinor and the advertiseWith choices carry no annotation, so only Kotlin
 * or Java callers can reach them, not scripts. Each method forwards straight to the wrapped core
 * object, and this class keeps no state of its own.
 */
package com.prirero.android.appscripts.rhino.model

import androidx.annotation.VisibleForTesting

import com.prirero.android.appscripts.core.model.AsVirtualBeacon
import com.prirero.android.appscripts.rhino.AsScriptableObject

import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsVirtualBeacon : AsScriptableObject<AsVirtualBeacon>() {
    fun advertiseWithBeacon() {
        adaptee.advertiseWithBeacon()
    }

    fun advertiseWithBle() {
        adaptee.advertiseWithBle()
    }

    @JSFunction
    fun addEventListener(eventString: String?, function: Function?): String? {
        // Script functions are converted with toAsFunctionListener before the core beacon
        // registers them.
        return adaptee.addEventListener(eventString, toAsFunctionListener(function))
    }

    @get:VisibleForTesting
    @get:JSGetter
    val advertisedUuid: String?
        get() = adaptee.advertisedUuid

    fun initialize(id: String?, uuid: String?) {
        adaptee.initialize(id, uuid)
    }

    @get:JSGetter
    val isAdvertising: Boolean
        get() = adaptee.isAdvertising

    @get:JSGetter
    val isBTLE: Boolean
        get() = adaptee.isBTLE

    @JSFunction
    fun removeAllEventListeners(): Boolean {
        return adaptee.removeAllEventListeners()
    }

    @JSFunction
    fun removeEventListener(listenerId: String?): Boolean {
        return adaptee.removeEventListener(listenerId)
    }

    fun setMajor(major: String?) {
        adaptee.setMajor(major)
    }

    fun setMinor(minor: String?) {
        adaptee.setMinor(minor)
    }

    @JSFunction
    fun start() {
        adaptee.start()
    }

    /**
     * These start and stop helpers are marked for tests and are not annotated, so scripts control
     * advertising only through start and stop.
     */
    @VisibleForTesting
    fun startBeaconAdvertising() {
        adaptee.startBeaconAdvertising()
    }

    @VisibleForTesting
    fun startBleAdvertising() {
        adaptee.startBleAdvertising()
    }

    @JSFunction
    fun stop() {
        adaptee.stop()
    }

    @VisibleForTesting
    fun stopBeaconAdvertising() {
        adaptee.stopBeaconAdvertising()
    }

    @VisibleForTesting
    fun stopBleAdvertising() {
        adaptee.stopBleAdvertising()
    }

    override fun jsConstructor() {
    }

    override fun createAdaptee() = AsVirtualBeacon()
}
