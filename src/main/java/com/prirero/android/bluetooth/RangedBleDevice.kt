/*
 * Pairs a UUID and Bluetooth device with the signal strength (RSSI) measured for it.
 */
package com.prirero.android.bluetooth

import android.bluetooth.BluetoothDevice
import java.util.UUID

data class RangedBleDevice(val uuid: UUID, val bluetoothDevice: BluetoothDevice, val rssi: Int)
