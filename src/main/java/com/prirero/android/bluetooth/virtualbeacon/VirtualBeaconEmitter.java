/*
 * Contract shared by the BLE and iBeacon emitters: start reports success or failure through the
 * callback, and stop ends the advertisement.
 */
package com.prirero.android.bluetooth.virtualbeacon;

import androidx.annotation.NonNull;

public interface VirtualBeaconEmitter {

    interface VirtualAdvertisingCallback {

        void onStartSuccess();

        void onStartFailure();
    }

    void startAdvertising(@NonNull VirtualAdvertisingCallback callback);

    void stopAdvertising();
}
