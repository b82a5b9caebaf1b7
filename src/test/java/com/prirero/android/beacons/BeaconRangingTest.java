package com.prirero.android.beacons;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.testing.AppHarness;

import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An event script (beacons/radar) initializes the beacons manager, which starts
 * BeaconsDispatcherService; the service binds to the beacon library, the script's radar starts
 * ranging its region and scanning for Bluetooth LE devices of its UUID, and the beacons the library
 * ranges there and the devices the LE scan finds reach the radar's range listener.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconRangingTest {

    @Test
    public void rangedBeaconsReachTheScriptsRadar() throws Throwable {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            BeaconDevice device = BeaconDevice.setUp();
            BeaconDevice.script("beacons/radar", "ids", "hall", "uuid", BeaconDevice.UUID, "ble", true);
            device.createStartedService();
            // ready is the initialize answer and 2 is the count of radar starts. The ranged and
            // advertising fields are still empty.
            BeaconDevice.seen(scenario, "ready\\|2\\|\\|");
            Region region = device.rangedRegions().get(0);
            assertEquals("hall", region.getUniqueId());

            // Both beacons of one cycle reach the radar in the order given.
            device.range(region, BeaconDevice.beacon(1, 2), BeaconDevice.beacon(1, 3));
            BeaconDevice.seen(scenario, "ready\\|2\\| hall:1/2 hall:1/3\\|");

            // An LE scan find is appended after the ranged beacons as region:address@rssi.
            device.scan("00:11:22:33:44:55", -70);
            BeaconDevice.seen(scenario, "ready\\|2\\| hall:1/2 hall:1/3 hall:00:11:22:33:44:55@-70\\|");
        }
    }
}
