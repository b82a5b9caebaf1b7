/*
 * Holds one ranged BLE device, copying its fields from a RangedBleDevice in initialize, the only
 * place that can set them. The fields start as null or 0, so toString, equals and hashCode work
 * before initialize runs.
 */
package com.prirero.android.appscripts.core.model

import com.google.common.base.Objects
import com.google.common.base.MoreObjects
import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.bluetooth.RangedBleDevice

class AsBleDevice : JsObject, JsObjectSelfAdapter {

    var uuid: String? = null
        private set
    var identifier: String? = null
        private set


    var rssi: Int = 0
        private set
    var deviceIdentifier: String? = null
        private set


    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("uuid", uuid)
            .add("identifier", identifier)
            .add("rssi", rssi)
            .add("deviceIdentifier", deviceIdentifier)
            .toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is AsBleDevice)
            return false

        // Equality includes rssi, so one device seen at two signal strengths, for example rssi -60
        // and -61, gives two unequal objects.
        return (Objects.equal(uuid, other.uuid) &&
                Objects.equal(identifier, other.identifier) &&
                Objects.equal(deviceIdentifier, other.deviceIdentifier) &&
                Objects.equal(rssi, other.rssi))
    }

    override fun hashCode(): Int {
        return Objects.hashCode(uuid, identifier, rssi, deviceIdentifier)
    }


    /**
     * Calling initialize again overwrites all four fields, and equals and hashCode change with
     * them, so an instance already stored in a hash-based set or map should not be re-initialized.
     */
    fun initialize(rangedBleDevice: RangedBleDevice) {

        val bluetoothDevice = rangedBleDevice.bluetoothDevice
        this.uuid = rangedBleDevice.uuid.toString()
        this.identifier = bluetoothDevice.name
        this.rssi = rangedBleDevice.rssi
        this.deviceIdentifier = bluetoothDevice.address
    }

    companion object {
        private const val serialVersionUID = 5185673716866921539L
    }
}
