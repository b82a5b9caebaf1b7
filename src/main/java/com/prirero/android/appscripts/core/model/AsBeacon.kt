/*
 * Holds one beacon sighting as a mutable object that initialize fills from an AltBeacon Beacon.
 * Call initialize before toString, equals or hashCode, because uuid and proximity are lateinit and
 * reading them earlier throws.
 */
package com.prirero.android.appscripts.core.model

import com.google.common.base.Objects
import com.google.common.base.MoreObjects
import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import org.altbeacon.beacon.Beacon

class AsBeacon : JsObject, JsObjectSelfAdapter {

    lateinit var uuid: String
    var major = 0
    var minor = 0
    lateinit var proximity: String
    var accuracy = 0.0
    var rssi = 0

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("uuid", uuid)
            .add("major", major)
            .add("minor", minor)
            .add("proximity", proximity)
            .add("accuracy", accuracy)
            .add("rssi", rssi)
            .toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is AsBeacon)
            return false

        // Identity is uuid, major and minor only, so two sightings of one beacon with different
        // rssi or accuracy are equal and hash alike.
        return (Objects.equal(uuid, other.uuid) &&
                Objects.equal(major, other.major) &&
                Objects.equal(minor, other.minor))
    }

    override fun hashCode(): Int {
        return Objects.hashCode(uuid, major, minor)
    }


    fun initialize(altBeacon: Beacon) {

        this.uuid = altBeacon.id1.toUuidString()
        this.major = altBeacon.id2.toInt()
        this.minor = altBeacon.id3.toInt()
        // Proximity is not read from the Beacon; every initialized instance reports "na".
        this.proximity = "na"
        this.accuracy = altBeacon.distance
        this.rssi = altBeacon.rssi
    }

    companion object {
        private const val serialVersionUID = 3382359378408199078L
    }

}
