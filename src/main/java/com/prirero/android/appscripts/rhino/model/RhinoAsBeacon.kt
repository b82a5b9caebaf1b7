/*
 * Wraps a core beacon as a Rhino object whose properties scripts can read but not write. Kotlin
 * code fills it through initialize from an AltBeacon Beacon, and equality, hashing and toString
 * all defer to the wrapped core object.
 */
package com.prirero.android.appscripts.rhino.model

import com.prirero.android.appscripts.core.model.AsBeacon
import com.prirero.android.appscripts.rhino.AsScriptableObject

import org.altbeacon.beacon.Beacon
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsBeacon : AsScriptableObject<AsBeacon>() {
    @get:JSGetter
    val accuracy: Double
        get() = adaptee.accuracy

    @get:JSGetter
    val major: Int
        get() = adaptee.major

    @get:JSGetter
    val minor: Int
        get() = adaptee.minor

    @get:JSGetter
    val proximity: String?
        get() = adaptee.proximity

    @get:JSGetter
    val rssi: Int
        get() = adaptee.rssi

    @get:JSGetter
    val uuid: String?
        get() = adaptee.uuid

    /**
     * Not annotated, so scripts cannot load beacon data; only Kotlin or Java callers can, and
     * scripts see just the getters.
     */
    fun initialize(altBeacon: Beacon) = adaptee.initialize(altBeacon)

    override fun jsConstructor() {
    }

    override fun createAdaptee() = AsBeacon()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is RhinoAsBeacon) return false

        return adaptee == other.adaptee
    }

    override fun toString(): String = adaptee.toString()

    override fun hashCode() = adaptee.hashCode()
}
