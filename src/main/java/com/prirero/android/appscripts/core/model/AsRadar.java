/*
 * Lets scripts range beacons in one region and, optionally, scan for BLE devices.
 * initializeTrackedRegion sets the region and the BLE flag, and start/stop register or unregister
 * this radar with the beacons dispatcher service. The service reports results through
 * notifyRangedBeacons and notifyRangedBle, which wrap them in ranging tasks posted to the
 * AsExecutor event loop. onBeaconsRanged and onBleDeviceRanged wrap results as script objects and
 * fire RANGE listeners, and any failure is sent to ERROR listeners. Listeners are kept in one
 * concurrent set per BeaconEvent and are identified by the IDs that addEventListener returns.
 */
package com.prirero.android.appscripts.core.model;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.context.JsAwareObject;
import com.prirero.android.appscripts.core.jscallback.AsFunctionListener;
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingListener;
import com.prirero.android.bluetooth.RangedBleDevice;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalTime;

public class AsRadar extends JsAwareObject {

    private static final long serialVersionUID = 6114801890112915085L;

    private static final String TAG = "AsRadar";

    /**
     * Set only by initializeTrackedRegion and checked by both start and stop of the BLE scan, so
     * they stay paired.
     */
    private boolean scanningBtleEnabled;
    private Region trackedRegion;
    /**
     * The constructor fills in a set for every BeaconEvent, including UNDEFINED, so get never
     * returns null. Because the sets are backed by ConcurrentHashMap, listeners can be added or
     * removed while notifyEventListeners iterates without a ConcurrentModificationException.
     */
    private final HashMap<BeaconEvent, Set<AsPendingListener>> eventListeners = new HashMap<>();

    public AsRadar() {
        for (final BeaconEvent event : BeaconEvent.values()) {
            Set<AsPendingListener> listeners = Collections.newSetFromMap(new ConcurrentHashMap<AsPendingListener, Boolean>());
            eventListeners.put(event, listeners);
        }
    }

    private void startBeaconRadar() {
        ServiceManager serviceLocator = ServiceManager.getInstance();

        // If the service manager or the dispatcher service is missing, ranging is silently not
        // started.
        if (serviceLocator != null && serviceLocator.getBeaconsDispatcherService() != null) {
            serviceLocator.getBeaconsDispatcherService().startRangingRadar(this);
        }
    }

    private void startBleRadar() {
        ServiceManager serviceLocator = ServiceManager.getInstance();

        if (serviceLocator != null && serviceLocator.getBeaconsDispatcherService() != null) {
            if (scanningBtleEnabled) {
                serviceLocator.getBeaconsDispatcherService().startBluetoothLowEnergyScan(this);
            }
        }
    }

    private void stopBeaconRadar() {
        ServiceManager serviceLocator = ServiceManager.getInstance();

        if (serviceLocator != null) {
            serviceLocator.getBeaconsDispatcherService().stopRangingRadar(this);
        }
    }

    private void stopBleRadar() {
        ServiceManager serviceLocator = ServiceManager.getInstance();

        if (serviceLocator != null) {
            if (scanningBtleEnabled) {
                serviceLocator.getBeaconsDispatcherService().stopBluetoothLowEnergyScan(this);
            }
        }
    }

    public void onBeaconsRanged(Collection<Beacon> beacons) throws Exception {
        try {
            // Each beacon gets a new AsBeacon script object from the JS engine, and the whole list
            // goes to the RANGE listeners as one payload.
            List<JsObjectAdapter> result = new ArrayList<>(beacons.size());
            for (Beacon beacon : beacons) {
                JsObjectAdapter objectAdapter = getJsEngine().newObject(AsBeacon.class);
                ((AsBeacon) objectAdapter.getAdaptee()).initialize(beacon);
                result.add(objectAdapter);
            }

            if (PrireRoLog.isShowAppLogs()) {
                StringBuilder ids = new StringBuilder();
                for (Beacon beacon : beacons) {
                    // With two beacons whose id2 values are 5 and 7, the log line reads "Ranged
                    // beacons: 2, 5, 7 : " followed by the current time.
                    ids.append(", ").append(beacon.getId2());
                }
                PrireRoLog.i(TAG, "Ranged beacons: " + beacons.size() + ids.toString() + " : " + LocalTime.now());
            }
            notifyEventListeners(BeaconEvent.RANGE, result);
        } catch (Exception e) {
            // Any exception, including one thrown by a listener, is caught here and passed to the
            // ERROR listeners as their data.
            PrireRoLog.e(TAG, "Unable to pass in range beacons to radar's listeners: " + this, e);
            notifyError(e);
        }
    }

    public String addEventListener(final String eventString, @NonNull final AsFunctionListener function) {
        BeaconEvent event = BeaconEvent.fromEventString(eventString);
        // Unrecognised names map to UNDEFINED and are rejected, so this method never adds a
        // listener under UNDEFINED.
        if (event ==  BeaconEvent.UNDEFINED) {
            throw new IllegalArgumentException("Unknown event: " + eventString);
        }

        if (function == null) {
            throw new IllegalArgumentException("function is required");
        }
        // The returned ID is the handle that removeEventListener later matches against.
        AsPendingListener listener = toPendingListener(function);
        eventListeners.get(event)
                      .add(listener);
        return listener.getId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || AsRadar.class != o.getClass()) return false;
        AsRadar radar = (AsRadar) o;
        // Equality depends only on the tracked region, so initializeTrackedRegion must have run on
        // this instance first.
        return trackedRegion.equals(radar.trackedRegion);
    }

    public Region getTrackedRegion() {
        return trackedRegion;
    }

    @VisibleForTesting
    @NotNull
    public String getTrackedUuid() {
        // The region's unique id is the radarId passed to initializeTrackedRegion, not the beacon
        // UUID.
        return getTrackedRegion().getUniqueId();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(trackedRegion);
    }

    public void initializeTrackedRegion(final String radarId, final String beaconUuid, final Boolean btleScan) {
        Preconditions.checkNotNull(radarId, "RadarId is NULL!");
        Preconditions.checkNotNull(beaconUuid, "BeaconUuid is NULL!");
        Preconditions.checkNotNull(btleScan, "ShouldMonitorBtle is NULL!");
        // The UUID is the first identifier; the null second and third identifiers make the region
        // match any major and minor.
        trackedRegion = new Region(radarId, Identifier.parse(beaconUuid), null, null);
        scanningBtleEnabled = btleScan;
    }

    public void notifyError(final Object data) {
        notifyEventListeners(BeaconEvent.ERROR, data);
    }

    protected void notifyEventListeners(final BeaconEvent event, final Object data) {
        Set<AsPendingListener> listeners = eventListeners.get(event);

        for (AsPendingListener listener : listeners) {
            listener.trigger(data);
        }
    }

    /**
     * Notifies all registered {@link BeaconEvent#RANGE} listeners and passes ranged beacons collection.
     *
     * @param beacons list of ranged beacons.
     */
    public void notifyRangedBeacons(final Collection<Beacon> beacons) {
        // Posts the work to the AsExecutor event loop instead of notifying listeners on the
        // calling thread.
        RadarBatchRangingTask batchRangingTask = new RadarBatchRangingTask(this, beacons);
        AsExecutors
                .getAsExecutor()
                .executeOnEventLoop(batchRangingTask);
    }

    /**
     * Notifies all registered {@link BeaconEvent#RANGE} listeners and passes ranged BLE device.
     *
     * @param bleDevice ranged BLE device.
     */
    public void notifyRangedBle(final RangedBleDevice bleDevice) {
        RadarRangingTask rangingTask = new RadarRangingTask(this, bleDevice);
        AsExecutors
                .getAsExecutor()
                .executeOnEventLoop(rangingTask);
    }

    /**
     * Notifies all registered {@link BeaconEvent#START} listeners.
     */
    public void notifyStarted() {
        notifyEventListeners(BeaconEvent.START, null);
    }

    /**
     * Notifies all registered {@link BeaconEvent#STOP} listeners.
     */
    public void notifyStopped() {
        notifyEventListeners(BeaconEvent.STOP, null);
    }

    /**
     * The sets are emptied rather than removed, so later addEventListener calls still find a set
     * for each event.
     */
    public boolean removeAllEventListeners() {
        for (Set<AsPendingListener> pendingListeners : eventListeners.values()) {
            pendingListeners.clear();
        }

        return true;
    }

    /**
     * Returns true whether or not a listener with this ID was found.
     */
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

    public void start() {
        startBeaconRadar();
        startBleRadar();
    }

    public void stop() {
        stopBeaconRadar();
        stopBleRadar();
    }

    @Override
    public String toString() {
        // "eventListeners size" counts event kinds, not listeners: the map always holds 5 entries,
        // one per BeaconEvent value.
        return MoreObjects.toStringHelper(this)
                          .add("trackedRegion", trackedRegion)
                          .add("eventListeners size", eventListeners.size())
                          .toString();
    }

    public void onBleDeviceRanged(RangedBleDevice device) throws Exception {
        try {
            if (PrireRoLog.isShowAppLogs()) {
                PrireRoLog.i(TAG, "Ranged BLE: " + device + " " + LocalTime.now());
            }
            // A single AsBleDevice object is the RANGE payload here, unlike the list that
            // onBeaconsRanged sends.
            JsObjectAdapter objectAdapter = getJsEngine().newObject(AsBleDevice.class);
            ((AsBleDevice) objectAdapter.getAdaptee()).initialize(device);
            notifyEventListeners(BeaconEvent.RANGE, objectAdapter);
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to pass in range BLE device to radar's listeners: " + this, e);
            notifyError(e);
        }
    }

}
