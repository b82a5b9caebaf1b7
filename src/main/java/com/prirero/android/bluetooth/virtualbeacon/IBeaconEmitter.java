/*
 * Emits an iBeacon-format advertisement through the AltBeacon library. The constructors build a
 * Beacon whose first identifier is the uuid and whose second and third are major and minor, with
 * Apple's manufacturer code and a fixed transmit power. They also build a parser set to the
 * iBeacon layout. startAdvertising makes a new BeaconTransmitter from the application and that
 * parser, keeps it in a field for stopAdvertising, and passes the start result to the caller's
 * callback without the error code.
 */
package com.prirero.android.bluetooth.virtualbeacon;

import android.annotation.TargetApi;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoApplication;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class IBeaconEmitter implements VirtualBeaconEmitter {

    // Public

    public static final String BEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    public static final int BEACON_MANUFACTURER = 0x004C; // Apple

    /**
     * Calibrated power in dBm, written into the power byte of the layout.
     */
    public static final int BEACON_TX_POWER = -56;

    // Private

    private Beacon beacon;

    private BeaconParser beaconParser;

    /**
     * Null until the first start, and replaced by each later start.
     */
    private BeaconTransmitter beaconTransmitter;

    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();

    // Factories

    public static IBeaconEmitter newInstanceWithIdAndUuid(@NonNull String id, @NonNull String uuid) {

        Preconditions.checkNotNull(id, "Id is NULL!");
        Preconditions.checkNotNull(uuid, "Uuid is NULL!");
        return new IBeaconEmitter(id, uuid);
    }

    /**
     * Major and minor fill identifiers 2 and 3, and the two-argument form sets them to 0.
     */
    public static IBeaconEmitter newInstanceWithIdUuidMajorAndMinor(@NonNull String id, @NonNull String uuid, @NonNull String major, @NonNull String minor) {

        Preconditions.checkNotNull(id, "Id is NULL!");
        Preconditions.checkNotNull(uuid, "Uuid is NULL!");
        Preconditions.checkNotNull(major, "Major is NULL!");
        Preconditions.checkNotNull(minor, "Minor is NULL!");
        return new IBeaconEmitter(id, uuid, major, minor);
    }

    // Constructor

    private IBeaconEmitter() {
        // Empty instance, only used by newEmptyInstanceForTesting
    }

    /**
     * The id is used only as the Bluetooth name of the beacon; unlike the factories, these
     * constructors do not reject null.
     */
    @VisibleForTesting
    public IBeaconEmitter(String id, String uuid) {

        beacon = new Beacon.Builder()
                .setBluetoothName(id)
                .setId1(uuid)
                .setId2("0")
                .setId3("0")
                .setManufacturer(BEACON_MANUFACTURER)
                .setTxPower(BEACON_TX_POWER)
                .build();

        // In this layout the matcher requires bytes 2-3 to be 0215, the three identifiers take
        // bytes 4-19, 20-21 and 22-23, and byte 24 carries the power.
        beaconParser = new BeaconParser().setBeaconLayout(BEACON_LAYOUT);
    }

    @VisibleForTesting
    public IBeaconEmitter(String id, String uuid, String major, String minor) {

        beacon = new Beacon.Builder()
                .setBluetoothName(id)
                .setId1(uuid)
                .setId2(major)
                .setId3(minor)
                .setManufacturer(BEACON_MANUFACTURER)
                .setTxPower(BEACON_TX_POWER)
                .build();

        beaconParser = new BeaconParser().setBeaconLayout(BEACON_LAYOUT);
    }

    @VisibleForTesting
    public static IBeaconEmitter newEmptyInstanceForTesting() {

        // Beacon and parser stay null until the test setters fill them.
        return new IBeaconEmitter();
    }

    // Virtual Beacon Emitting

    public void startAdvertising(@NonNull final VirtualAdvertisingCallback callback) {

        Preconditions.checkNotNull(callback, "VirtualAdvertisingCallback is NULL!");

        // Each start makes a fresh transmitter, and stopAdvertising reaches only the most recent
        // one.
        beaconTransmitter = new BeaconTransmitter(prireRoApplication, beaconParser);
        beaconTransmitter.startAdvertising(beacon, new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorCode) {

                callback.onStartFailure();
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {

                callback.onStartSuccess();
            }
        });
    }

    public void stopAdvertising() {

        // Does nothing before the first start.
        if (beaconTransmitter != null) {

            beaconTransmitter.stopAdvertising();
        }
    }

    // Unit Testing Setters

    @VisibleForTesting
    public void setBeacon(Beacon beacon) {

        this.beacon = beacon;
    }

    @VisibleForTesting
    public void setBeaconParser(BeaconParser beaconParser) {

        this.beaconParser = beaconParser;
    }

    @VisibleForTesting
    public void setBeaconTransmitter(BeaconTransmitter beaconTransmitter) {

        this.beaconTransmitter = beaconTransmitter;
    }
}
