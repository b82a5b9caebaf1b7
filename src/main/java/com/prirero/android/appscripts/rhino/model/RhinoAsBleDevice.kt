/*
 * Wraps a core BLE device as a Rhino object with read-only script properties. Equality, hashing
 * and toString all defer to the wrapped device, so two wrappers around equal devices compare
 * equal.
 */
package com.prirero.android.appscripts.rhino.model

import com.prirero.android.appscripts.core.model.AsBleDevice
import com.prirero.android.appscripts.rhino.AsScriptableObject

import org.mozilla.javascript.annotations.JSGetter

class RhinoAsBleDevice : AsScriptableObject<AsBleDevice>() {
    override fun jsConstructor() {}
    /**
     * Returns a fresh core device; no method in this class writes its fields.
     */
    override fun createAdaptee(): AsBleDevice = AsBleDevice()

    @get:JSGetter
    val deviceIdentifier: String?
        get() = adaptee.deviceIdentifier

    @get:JSGetter
    val identifier: String?
        get() = adaptee.identifier

    @get:JSGetter
    val rssi: Int
        get() = adaptee.rssi

    @get:JSGetter
    val uuid: String?
        get() = adaptee.uuid

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is RhinoAsBleDevice) return false
        return adaptee == other.adaptee
    }

    override fun toString(): String = adaptee.toString()

    override fun hashCode(): Int {
        return adaptee.hashCode()
    }
}
