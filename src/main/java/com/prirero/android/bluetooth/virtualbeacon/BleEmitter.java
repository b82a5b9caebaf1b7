/*
 * Advertises this device over Bluetooth LE with one service UUID and the adapter's name.
 * startAdvertising sets that name to the id cut to at most eight characters, so "room-entrance"
 * becomes "room-ent". It then looks up the adapter through the application's Bluetooth service,
 * builds settings and data, wraps the caller's callback, and keeps the advertiser and wrapped
 * callback in fields; stopAdvertising needs both to stop the same advertisement. A missing
 * manager, adapter or advertiser is reported at once through onStartFailure, while the outcome of
 * a real start arrives later through the wrapped callback.
 */
package com.prirero.android.bluetooth.virtualbeacon;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoApplication;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleEmitter implements VirtualBeaconEmitter {

    // Public

    public static final int BLE_TIMEOUT = 0;

    public static final int MAX_BLE_DEVICE_NAME_LENGTH = 8;

    // Private

    private BluetoothLeAdvertiser bluetoothLeAdvertiser;

    /**
     * Its first eight characters become the Bluetooth adapter's own name when advertising starts,
     * not a name kept only for this advertisement.
     */
    private String id;

    /**
     * Parsed with ParcelUuid.fromString when the data is built, so a malformed string throws there
     * rather than in the constructor.
     */
    private String uuid;

    /**
     * Replaced by each call to startAdvertising; stopAdvertising can only stop the advertisement
     * started with the instance held here.
     */
    private AdvertiseCallback advertiseCallback;

    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();

    /**
     * Only this factory rejects null arguments; the public constructor stores them unchecked.
     */
    public static BleEmitter newInstanceWithIdAndUuid(@NonNull String id, @NonNull String uuid) {

        Preconditions.checkNotNull(id, "Id is NULL!");
        Preconditions.checkNotNull(uuid, "Uuid is NULL!");
        return new BleEmitter(id, uuid);
    }

    @VisibleForTesting
    public BleEmitter(String id, String uuid) {

        this.id = id;
        this.uuid = uuid;
    }

    // Helpers

    @VisibleForTesting
    public AdvertiseSettings buildAdvertiseSettings() {

        AdvertiseSettings.Builder advertiseSettingsBuilder = new AdvertiseSettings.Builder();
        // Low-power mode advertises least often, and a timeout of 0 sets no time limit, so
        // advertising runs until stopAdvertising.
        advertiseSettingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
        advertiseSettingsBuilder.setTimeout(BLE_TIMEOUT);
        return advertiseSettingsBuilder.build();
    }

    @VisibleForTesting
    public AdvertiseData buildAdvertiseData() {

        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        dataBuilder.addServiceUuid(ParcelUuid.fromString(uuid));
        // The advertised name is the adapter name, which startAdvertising sets before this is
        // called.
        dataBuilder.setIncludeDeviceName(true);
        return dataBuilder.build();
    }

    @VisibleForTesting
    public void initAdvertiseCallback(final VirtualAdvertisingCallback virtualAdvertisingCallback) {

        advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorCode) {

                super.onStartFailure(errorCode);
                virtualAdvertisingCallback.onStartFailure();
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {

                super.onStartSuccess(settingsInEffect);
                virtualAdvertisingCallback.onStartSuccess();
            }
        };
    }

    // Virtual Beacon Emitting

    public void startAdvertising(@NonNull VirtualAdvertisingCallback callback) {

        Preconditions.checkNotNull(callback, "VirtualAdvertisingCallback is NULL!");

        BluetoothManager bluetoothManager = (BluetoothManager) prireRoApplication.getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager == null) {

            callback.onStartFailure();
            return;
        }

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {

            callback.onStartFailure();
            return;
        }

        // An id shorter than 8 characters is used whole.
        bluetoothAdapter.setName(id.substring(0, Math.min(id.length(), MAX_BLE_DEVICE_NAME_LENGTH)));

        AdvertiseSettings advertiseSettings = buildAdvertiseSettings();

        AdvertiseData advertiseData = buildAdvertiseData();

        // Built before the advertiser is fetched, so the field is replaced even when the start
        // then fails.
        initAdvertiseCallback(callback);

        bluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();

        if (bluetoothLeAdvertiser != null) {

            // Success or failure is reported later through the wrapped callback, not by this call.
            bluetoothLeAdvertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback);
            return;
        }

        callback.onStartFailure();
    }

    public void stopAdvertising() {

        // Does nothing until a start has stored a non-null advertiser and a callback.
        if (bluetoothLeAdvertiser != null) {

            if (advertiseCallback != null) {

                bluetoothLeAdvertiser.stopAdvertising(advertiseCallback);
            }
        }
    }

    // Unit Testing Setters

    @VisibleForTesting
    public void setBluetoothLeAdvertiser(BluetoothLeAdvertiser bluetoothLeAdvertiser) {

        this.bluetoothLeAdvertiser = bluetoothLeAdvertiser;
    }

    @VisibleForTesting
    public void setId(String id) {

        this.id = id;
    }

    @VisibleForTesting
    public void setAdvertiseCallback(AdvertiseCallback advertiseCallback) {

        this.advertiseCallback = advertiseCallback;
    }
}
