/*
 * Lets a script make this device advertise as a virtual beacon, either as an iBeacon or through
 * plain BLE. The usual sequence is initialize(id, uuid), optionally setMajor and setMinor, a
 * choice of mode (iBeacon by default, since the BLE flag starts false), and then start. Emitter
 * callbacks set isAdvertising and fire START or ERROR listeners. stop halts each emitter that has
 * been created and fires STOP for each one. Listeners are kept in one concurrent set per
 * BeaconEvent, the same scheme AsRadar uses.
 */
package com.prirero.android.appscripts.core.model;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.appscripts.core.context.JsAwareObject;
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener;
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingListener;
import com.prirero.android.bluetooth.virtualbeacon.BleEmitter;
import com.prirero.android.bluetooth.virtualbeacon.IBeaconEmitter;
import com.prirero.android.bluetooth.virtualbeacon.VirtualBeaconEmitter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AsVirtualBeacon extends JsAwareObject {

    private static final long serialVersionUID = 179071933796701943L;

    private BleEmitter bleEmitter;
    private IBeaconEmitter iBeaconEmitter;
    private boolean isAdvertising;
    private boolean isAdvertisingWithBle; //true - Ble false - IBeacon

    /**
     * The identifier fields start empty rather than null; startBeaconAdvertising treats an empty
     * major or minor as unset.
     */
    private String id = "";

    private String uuid = "";

    private String major = "";
    private String minor = "";

    /**
     * The constructor fills in one set per BeaconEvent, and setEventListeners can replace the
     * whole map in tests.
     */
    private HashMap<BeaconEvent, Set<AsPendingListener>> eventListeners = new HashMap<>();


    public AsVirtualBeacon() {
        for (final BeaconEvent event : BeaconEvent.values()) {
            Set<AsPendingListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<AsPendingListener, Boolean>());
            eventListeners.put(event, listeners);
        }
    }

    private void notifyEventListeners(final BeaconEvent event, final Object data) {
        Set<AsPendingListener> listeners = eventListeners.get(event);

        for (AsPendingListener pendingListener : listeners) {
            pendingListener.trigger(data);
        }
    }

    public String addEventListener(final String eventString, @NonNull final AsFunctionListener function) {
        BeaconEvent event = BeaconEvent.fromEventString(eventString);
        if (event ==  BeaconEvent.UNDEFINED) {
            throw new IllegalArgumentException("Unknown event: " + eventString);
        }

        if (function == null) {
            throw new IllegalArgumentException("function is required");
        }
        AsPendingListener listener = toPendingListener(function);
        eventListeners.get(event)
                      .add(listener);
        return listener.getId();
    }

    /**
     * Only changes which emitter the next start uses; advertising that is already running is left
     * alone.
     */
    public void advertiseWithBeacon() {
        isAdvertisingWithBle = false;
    }

    public void advertiseWithBle() {
        isAdvertisingWithBle = true;
    }

    @VisibleForTesting
    public String getAdvertisedUuid() { return uuid; }

    @VisibleForTesting
    public HashMap<BeaconEvent, Set<AsPendingListener>> getEventListeners() { return eventListeners; }

    @VisibleForTesting
    public String getId() { return id; }

    public void initialize(final String beaconId, final String beaconUuid) {
        // checkNotNull returns its argument, so a null throws before assignment and the old value
        // is kept.
        id = Preconditions.checkNotNull(beaconId, "Id is NULL!");
        uuid = Preconditions.checkNotNull(beaconUuid, "Uuid is NULL!");
    }

    public boolean isAdvertising() {
        return isAdvertising;
    }

    /**
     * Reports the selected mode, not whether advertising is currently running.
     */
    public boolean isBTLE() {
        return isAdvertisingWithBle;
    }

    @VisibleForTesting
    void notifyError(final Object data) {
        notifyEventListeners(BeaconEvent.ERROR, data);
    }

    @VisibleForTesting
    void notifyStarted() {
        notifyEventListeners(BeaconEvent.START, null);
    }

    @VisibleForTesting
    void notifyStopped() {
        notifyEventListeners(BeaconEvent.STOP, null);
    }

    public boolean removeAllEventListeners() {
        for (Set<AsPendingListener> pendingListeners : eventListeners.values()) {
            pendingListeners.clear();
        }

        return true;
    }

    public boolean removeEventListener(final String listenerId) {
        // stops after the first matching listener is removed
        outer:
        for (Set<AsPendingListener> pendingListeners : eventListeners.values()) {
            for (Iterator<AsPendingListener> pendingListenerIterator = pendingListeners.iterator(); pendingListenerIterator.hasNext(); ) {
                AsPendingListener pendingListener = pendingListenerIterator.next();
                if (pendingListener.getId().equals(listenerId)) {
                    pendingListenerIterator.remove();
                    break outer;
                }
            }
        }

        return true;
    }

    @VisibleForTesting
    public void setAdvertisingWithBle(final boolean advertisingWithBle) {
        this.isAdvertisingWithBle = advertisingWithBle;
    }

    @VisibleForTesting
    public void setBleEmitter(final BleEmitter bleEmitter) { this.bleEmitter = bleEmitter; }

    @VisibleForTesting
    public void setEventListeners(final HashMap<BeaconEvent, Set<AsPendingListener>> eventListeners) { this.eventListeners = eventListeners; }

    @VisibleForTesting
    public void setIBeaconEmitter(final IBeaconEmitter iBeaconEmitter) { this.iBeaconEmitter = iBeaconEmitter; }

    @VisibleForTesting
    public void setId(final String id) { this.id = id; }

    public void setMajor(final String major) {
        // Null is rejected, but an empty string is accepted and makes startBeaconAdvertising drop
        // both major and minor.
        this.major = Preconditions.checkNotNull(major, "Major is NULL!");
    }

    public void setMinor(final String minor) {
        this.minor = Preconditions.checkNotNull(minor, "Minor is NULL!");
    }

    @VisibleForTesting
    public void setUuid(final String uuid) { this.uuid = uuid; }

    public void start() {
        // The mode is read at the moment start is called.
        if (isAdvertisingWithBle) {
            startBleAdvertising();
        } else {
            startBeaconAdvertising();
        }
    }

    @VisibleForTesting
    public void startBeaconAdvertising() {
        // If either value is empty, both major and minor are advertised as 0.
        if (major.isEmpty() || minor.isEmpty()) {
            iBeaconEmitter = IBeaconEmitter.newInstanceWithIdAndUuid(id, uuid);
        } else {
            // Every call creates a new emitter and overwrites the field, so stop reaches only the
            // most recent one.
            iBeaconEmitter = IBeaconEmitter.newInstanceWithIdUuidMajorAndMinor(id, uuid, major, minor);
        }
        // isAdvertising turns true only in the success callback, so it stays false until the
        // emitter reports success.
        iBeaconEmitter.startAdvertising(new VirtualBeaconEmitter.VirtualAdvertisingCallback() {
            @Override
            public void onStartFailure() {
                isAdvertising = false;
                notifyError("Start Beacon Advertising failed");
            }

            @Override
            public void onStartSuccess() {
                isAdvertising = true;
                notifyStarted();
            }
        });
    }

    @VisibleForTesting
    public void startBleAdvertising() {
        // Repeats the mode check, so calling this directly while iBeacon mode is selected does
        // nothing.
        if (isAdvertisingWithBle) {
            bleEmitter = BleEmitter.newInstanceWithIdAndUuid(id, uuid);
            bleEmitter.startAdvertising(new VirtualBeaconEmitter.VirtualAdvertisingCallback() {
                @Override
                public void onStartFailure() {
                    isAdvertising = false;
                    notifyError("Start BLE Advertising failed");
                }

                @Override
                public void onStartSuccess() {
                    isAdvertising = true;
                    notifyStarted();
                }
            });
        }
    }

    /**
     * Both stops run regardless of mode. Emitter fields are never reset to null, so each later
     * stop calls stopAdvertising again and notifies STOP again.
     */
    public void stop() {
        stopBeaconAdvertising();
        stopBleAdvertising();
    }

    @VisibleForTesting
    public void stopBeaconAdvertising() {
        if (iBeaconEmitter != null) {
            iBeaconEmitter.stopAdvertising();
            // Set without waiting for any callback from the emitter, unlike the start path.
            isAdvertising = false;
            notifyStopped();
        }
    }

    @VisibleForTesting
    public void stopBleAdvertising() {
        if (bleEmitter != null) {
            bleEmitter.stopAdvertising();
            isAdvertising = false;
            notifyStopped();
        }
    }

}
