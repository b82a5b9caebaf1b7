package com.prirero.android.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.services.BeaconsDispatcherService;
import com.prirero.android.testing.AppHarness;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A device with Bluetooth LE on and location allowed, as the beacon scripts of the seed event
 * (beacons/radar, emit, off, seen) meet it: Android creates BeaconsDispatcherService when the app
 * starts it (and destroys it once stopped), the beacon library's scanner hands ranged beacons to
 * the range notifiers the app registered with it, and the adapter's LE scan hands found devices to
 * the app's scan callback.
 */
final class BeaconDevice {

    static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    private final Application app = ApplicationProvider.getApplicationContext();
    private final ServiceController<BeaconsDispatcherService> service;

    static BeaconDevice setUp() {
        return new BeaconDevice();
    }

    private BeaconDevice() {
        // The scripts need a device with Bluetooth LE, its adapter on and location granted before
        // they initialize the beacons manager.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Clearing earlier starts means getNextStartedService in createStartedService sees the
        // dispatcher that this script starts, not a leftover one.
        shadowOf(app).clearStartedServices();
        Intent bind = new Intent(app, BeaconsDispatcherService.class);
        service = Robolectric.buildService(BeaconsDispatcherService.class, bind);
        // Binding to the dispatcher yields this controller's binder, so the app talks to the same
        // instance that create() and destroy() drive.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BeaconsDispatcherService.class), service.get().onBind(bind));
    }

    /** Runs a seed script of the event and gives what it hands to done(). */
    static String script(String path, Object... keyValues) throws Throwable {
        return String.valueOf(AppHarness.runScript(path, keyValues));
    }

    /** Android creates the dispatcher service that the app started; the bind follows on the main looper. */
    void createStartedService() {
        // Null if the app started no service since setUp cleared the list.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the app starts the beacons dispatcher", started);
        assertEquals(BeaconsDispatcherService.class.getName(), started.getComponent().getClassName());
        service.create();
    }

    /** Android destroys the dispatcher service once the app unbound it and it stopped itself. */
    void destroyStoppedService() {
        assertTrue("the dispatcher stops itself", shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /**
     * What the beacon scripts saw (the initialize or shutdown answer | radar starts | what the
     * radars ranged | whether the virtual beacon advertises), once it matches {@code pattern}.
     */
    static String seen(ActivityScenario<PrireRoActivity> scenario, String pattern) {
        // A one-slot array, because the lambda can't assign a local. It keeps the last answer for
        // the failure message.
        String[] last = {null};
        try {
            return AppHarness.waitFor(scenario, 10, "the scripts to see " + pattern, activity -> {
                try {
                    last[0] = script("beacons/seen");
                } catch (Throwable e) {
                    // A script failure becomes an AssertionError. The catch below adds the last
                    // answer to it, as it does for a timeout.
                    throw new AssertionError(e);
                }
                // matches() must cover the whole answer, so callers escape the | separators in
                // their patterns.
                return last[0].matches(pattern) ? last[0] : null;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; they saw " + last[0]);
        }
    }

    /** The regions the app has the library range in. */
    List<Region> rangedRegions() {
        // A copy of the library's collection taken now. Tests read index 0 from it.
        return new ArrayList<>(BeaconManager.getInstanceForApplication(app).getRangedRegions());
    }

    /** One scan cycle's result in {@code region}, handed to the app as the library's scanner does. */
    void range(Region region, Beacon... beacons) {
        // Every registered notifier gets the same list, as one scan cycle hands it. With none
        // registered, nothing reaches the app.
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(app).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Arrays.asList(beacons), region);
        }
    }

    /** A Bluetooth LE device that the adapter's LE scan finds. */
    void scan(String address, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            // The scan record is empty, so only the device's address and RSSI reach the scripts.
            callback.onLeScan(adapter.getRemoteDevice(address), rssi, new byte[0]);
        }
    }

    static Beacon beacon(int major, int minor) {
        // Major and minor go in as decimal strings. The scripts show them as region:major/minor,
        // e.g. hall:1/2.
        return new Beacon.Builder().setId1(UUID).setId2(String.valueOf(major)).setId3(String.valueOf(minor))
                .setRssi(-60).setTxPower(-59).build();
    }
}
