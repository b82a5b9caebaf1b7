package com.prirero.android.beacons;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.testing.AppHarness;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dispatcher's rules for duplicates: a second radar over a region already ranged is neither
 * started nor handed the region's beacons (each beacon reaches the scripts once); beacons of a
 * region no radar tracks are dropped; a second initialize answers "Already initialized"; shutdown
 * stops the ranging and tells the script once the service is gone, a second one "Already shutdown".
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconRulesTest {

    @Test
    public void aDuplicateRadarGetsNoBeaconsUnknownRegionsAreDroppedAndShutdownReleases() throws Throwable {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            BeaconDevice device = BeaconDevice.setUp();
            // hall twice. The second radar duplicates the first region, so only one start and one
            // ranged region follow.
            BeaconDevice.script("beacons/radar", "ids", "hall,hall", "uuid", BeaconDevice.UUID);
            device.createStartedService();
            BeaconDevice.seen(scenario, "ready\\|1\\|\\|");
            assertEquals(1, device.rangedRegions().size());

            device.range(device.rangedRegions().get(0), BeaconDevice.beacon(1, 2));
            Region untracked = new Region("elsewhere", Identifier.parse(BeaconDevice.UUID), null, null);
            // A region no radar tracks. Its beacon 4/5 must never show in what the scripts saw.
            device.range(untracked, BeaconDevice.beacon(4, 5));
            BeaconDevice.seen(scenario, "ready\\|1\\| hall:1/2\\|");

            BeaconDevice.script("beacons/radar", "ids", "stage", "uuid", BeaconDevice.UUID);
            // A second initialize only answers. No radar starts for stage, so the count stays 1.
            BeaconDevice.seen(scenario, "Already initialized\\|1\\| hall:1/2\\|");

            BeaconDevice.script("beacons/off");
            // The off answer comes only once the service is gone, so it is destroyed before the
            // wait.
            device.destroyStoppedService();
            BeaconDevice.seen(scenario, "off\\|1\\| hall:1/2\\|");
            assertEquals(0, device.rangedRegions().size());
            // A second shutdown only answers. The ranged list stays as it was.
            BeaconDevice.script("beacons/off");
            BeaconDevice.seen(scenario, "Already shutdown\\|1\\| hall:1/2\\|");
        }
    }
}
