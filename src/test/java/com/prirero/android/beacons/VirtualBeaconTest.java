package com.prirero.android.beacons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An event script (beacons/emit) creates a virtual iBeacon through the beacons manager and starts
 * it: the beacon library's transmitter has the device advertise it, and the script hears that it
 * started.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualBeaconTest {

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // For a byte, x formats the unsigned value, so every byte gives exactly two digits,
            // e.g. -1 gives ff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void aScriptsVirtualBeaconAdvertises() throws Throwable {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            BeaconDevice.setUp();
            BeaconDevice.script("beacons/emit", "uuid", BeaconDevice.UUID);
            // No initialize answer, radar or ranging is seen. The last field, true, means the
            // virtual beacon advertises.
            BeaconDevice.seen(scenario, "\\|\\|\\|true");

            // the iBeacon the device advertises: 02 15, the UUID, major 7, minor 9, the power
            byte[] advertised = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser())
                    .getLastAdvertisingData().getManufacturerSpecificData().get(0x004C);
            // Without its dashes the UUID is its 16 bytes as 32 hex digits.
            assertEquals("0215" + BeaconDevice.UUID.replace("-", "") + "00070009c8", hex(advertised));
        }
    }
}
