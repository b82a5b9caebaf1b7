/*
 * Bound Android service that feeds beacon data to AsRadar subscribers along two paths. Ranging
 * uses the AltBeacon BeaconManager bound in onCreate: a region is started per radar, and each
 * ranging result goes to the subscribed radar whose tracked region equals it. Raw BLE scanning
 * uses one Flowable, which starts an LE scan filtered by a radar's UUID when subscribed. It
 * samples one device per second and forwards it to every subscribed radar with that UUID. Both
 * paths share the subscribedRadars set, and each start or stop call adds or removes a radar and
 * notifies it.
 */
package com.prirero.android.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.context.AsBeaconsManager;
import com.prirero.android.appscripts.core.model.AsRadar;
import com.prirero.android.bluetooth.RangedBleDevice;
import com.prirero.android.listeners.BeaconsServiceCallBack;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import timber.log.Timber;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BeaconsDispatcherService extends Service implements BeaconConsumer {

    protected static final String TAG = BeaconsDispatcherService.class.getSimpleName();

    private final PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    private final IBinder localBinder = new LocalBinder();
    protected BeaconManager beaconManager;
    /**
     * Radars that receive results from either path. subscribeRadar, unsubscribeRadar and
     * notifyNewDevice lock on this service when they touch it.
     */
    HashSet<AsRadar> subscribedRadars = new HashSet<>();
    /**
     * Taken from the application at construction. Tests replace it through setBluetoothManager.
     */
    private BluetoothManager bluetoothManager = (BluetoothManager) prireRoApplication.getSystemService(Context.BLUETOOTH_SERVICE);


    /**
     * Cold stream built by initBleScanCallback. The LE scan only runs while something is
     * subscribed to it.
     */
    private Flowable<RangedBleDevice> rangedBleDevices;
    /**
     * Current subscription to rangedBleDevices. Disposing it stops the LE scan.
     */
    private Disposable rangedDevicesSubscription;
    /**
     * When this is set, releaseResourcesAndStopSelf turns the Bluetooth adapter off.
     */
    private boolean bluetoothStarted;

    // Location updates intervals in millis
    private static final long LOCATION_UPDATE_INTERVAL_IN_MILLIS = 10000;
    private static final long FASTEST_LOCATION_UPDATE_INTERVAL_IN_MILLIS = LOCATION_UPDATE_INTERVAL_IN_MILLIS / 2;



    public BeaconsDispatcherService() {
    }


    private void notifyNewDevice(RangedBleDevice rangedBleDevice) {
        final HashSet<AsRadar> radars;
        synchronized (this) {
            // Copies the set under the lock and iterates the copy. Radar callbacks then run
            // without holding the monitor, and a concurrent subscribe or unsubscribe cannot
            // disturb the loop.
            radars = new HashSet<>(subscribedRadars);
        }
        for (final AsRadar radar : radars) {
            // A radar is notified only when the first identifier of its tracked region, the same
            // UUID getAsRadarUuid derives, equals the device's UUID.
            if (radar.getTrackedRegion().getId1().toUuid().equals(rangedBleDevice.getUuid())) {
                radar.notifyRangedBle(rangedBleDevice);
            }
        }
    }


    protected void bindToBeaconService() {
        try {
            beaconManager = BeaconManager.getInstanceForApplication(this);
            // Foreground scans last 5 s and background scans are 50 s apart, that is 5000 and
            // 50000 ms.
            beaconManager.setForegroundScanPeriod(TimeUnit.SECONDS.toMillis(5));
            beaconManager.setBackgroundBetweenScanPeriod(TimeUnit.SECONDS.toMillis(50));

            // When checkAvailability is false, the service reports an initialization error and
            // stops itself instead of binding, so onBeaconServiceConnect is not called.
            if (beaconManager.checkAvailability()) {
                beaconManager.bind(this);
            } else {
                AsBeaconsManager.onInitializationError("Unable to start: likely Bluetooth is off");
                stopSelf();
            }
        } catch (RuntimeException e) {
            AsBeaconsManager.onInitializationError(e);
            stopSelf();
        }

    }

    @VisibleForTesting
    public void displayLocationSettingsRequestIfNeeded() {
        // Checks whether the device's location settings suit balanced-power requests at a 10000 ms
        // interval and a 5000 ms fastest interval. The check runs asynchronously and only reports
        // its outcome.
        SettingsClient settingsClient = LocationServices.getSettingsClient(prireRoApplication);

        LocationRequest locationRequestMediumPower = new LocationRequest();
        locationRequestMediumPower.setInterval(LOCATION_UPDATE_INTERVAL_IN_MILLIS);
        locationRequestMediumPower.setFastestInterval(FASTEST_LOCATION_UPDATE_INTERVAL_IN_MILLIS);
        locationRequestMediumPower.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequestMediumPower).build();
        Task<LocationSettingsResponse> locationSettingsResponseTask = settingsClient.checkLocationSettings(locationSettingsRequest);

        locationSettingsResponseTask.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                showInformationLog("BLE location settings is satisfied.");
            }
        });

        locationSettingsResponseTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The failure is cast to ApiException to read its status. Codes other than the two
                // below are ignored.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        Timber.w("BLE Location settings is not satisfied. " +
                                "Attempting to upgrade location settings");
                        ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                        // Resolving the problem needs an Activity, so the resolvable exception is
                        // broadcast locally under this action for a receiver in the app.
                        Intent fullfillLocatinSettingsBroadcastIntent = new Intent("PrireRo#LocationSettingsRequired");
                        fullfillLocatinSettingsBroadcastIntent.putExtra("ResolvableApiException", resolvableApiException);
                        LocalBroadcastManager.getInstance(prireRoApplication).sendBroadcast(fullfillLocatinSettingsBroadcastIntent);
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                        // Nothing can resolve this case, so the user is only shown a long toast.
                        Toast.makeText(prireRoApplication, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @VisibleForTesting
    public UUID getAsRadarUuid(AsRadar asRadar) {
        return asRadar.getTrackedRegion().getId1().toUuid();
    }

    @VisibleForTesting
    public void initBleScanCallback(UUID uuid) {
        // LATEST keeps only the newest undelivered device, and sample then emits the last device
        // seen in each one-second window. For example, three devices scanned within one second
        // yield a single emission, the third.
        rangedBleDevices = Flowable.create((FlowableEmitter<RangedBleDevice> emitter) -> {

            // Passing the UUID to startLeScan limits the scan to devices that advertise that
            // service UUID.
            final UUID[] uuids = new UUID[]{uuid};

            final BluetoothAdapter adapter = bluetoothManager.getAdapter();

            BluetoothAdapter.LeScanCallback scanCallback = (device, rssi, scanRecord) -> {
                // The scan record is ignored. Each callback becomes one RangedBleDevice holding
                // the filter UUID, the device and the RSSI.
                final RangedBleDevice rangedBleDevice = new RangedBleDevice(uuid, device, rssi);
                emitter.onNext(rangedBleDevice);
            };

            adapter.startLeScan(uuids, scanCallback);

            // Disposing the subscription stops the LE scan with the same callback instance that
            // started it.
            emitter.setDisposable(Disposables.fromAction(() -> adapter.stopLeScan(scanCallback)));
        }, BackpressureStrategy.LATEST)
                .sample(1, TimeUnit.SECONDS);
    }


    @Override
    public void onBeaconServiceConnect() {
        // Each ranging result goes to the first subscribed radar whose tracked region equals the
        // ranged region. Results for a region with no subscriber are dropped.
        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {

                AsRadar radar = null;
                for (AsRadar s : subscribedRadars) {
                    if (s.getTrackedRegion().equals(region)) {
                        radar = s;
                        break;
                    }
                }

                if (radar != null) {
                    radar.notifyRangedBeacons(beacons);
                }

            }

        });

        // Once the range notifier is in place, this registers a callback so AsBeaconsManager is
        // told the service is fully initialized when ServiceManager reports its connection.
        ServiceManager.getInstance().addServiceConnectedCallBack(new BeaconsServiceCallBack() {
            @Override
            public void onServiceConnected() {
                AsBeaconsManager.onBeaconServiceFullyInitialized();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients in the same process cast this to LocalBinder to reach the service.
        return localBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Binding to the BeaconManager starts as soon as the service is created, whether it was
        // started or bound.
        bindToBeaconService();
    }

    @Override
    public void onDestroy() {
        PrireRoLog.i(TAG, "finishing BeaconsDispatcherService");
        // Stops any LE scan and unbinds before AsBeaconsManager is told the service is released.
        stopBleScan();
        if (beaconManager != null) {
            beaconManager.unbind(this);
        }
        super.onDestroy();

        AsBeaconsManager.onBeaconServiceReleased();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PrireRoLog.i(TAG, "starting BeaconsDispatcherService");
        // Not sticky, so after being killed the service is not recreated until it is started
        // again.
        return START_NOT_STICKY;
    }

    protected void releaseResourcesAndStopSelf() {
        // Stops ranging every region still ranged. A failure for one region is logged and the loop
        // goes on with the rest.
        for (final Region region : beaconManager.getRangedRegions()) {
            try {
                beaconManager.stopRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                PrireRoLog.e(TAG, "Unable to stop leaking 'Radar': " + region);
            }
        }

        beaconManager.unbind(this);
        beaconManager.setRangeNotifier(null);

        if (bluetoothStarted) {
            // disable only starts the shutdown and returns whether it began. The adapter reports
            // STATE_OFF later through a broadcast.
            final boolean disableResult = bluetoothManager.getAdapter().disable();

            if (disableResult) {
                final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                            if (state == BluetoothAdapter.STATE_OFF) {
                                // The receiver unregisters itself once the adapter is off, so it
                                // lives only for this one shutdown.
                                prireRoApplication.unregisterReceiver(this);
                            }
                        }
                    }
                };

                prireRoApplication.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            } else {
                PrireRoLog.e(TAG, "Unable Stop BLE");
            }
        }

        stopSelf();
    }

    //------------------------------------------------------------------------------
    // Communication interface
    //------------------------------------------------------------------------------
    @VisibleForTesting
    public void setBeaconManager(BeaconManager beaconManager) {
        this.beaconManager = beaconManager;
    }

    @VisibleForTesting
    public void setBluetoothManager(BluetoothManager bluetoothManager) {
        this.bluetoothManager = bluetoothManager;
    }

    @VisibleForTesting
    public void setSubscribedRadars(HashSet<AsRadar> subscribedRadars) {
        this.subscribedRadars = subscribedRadars;
    }

    @VisibleForTesting
    public void showInformationLog(String message) {
        Timber.i(message);
    }

    @VisibleForTesting
    public void startBleScan() {
        // initBleScanCallback must run first, since rangedBleDevices is null until then.
        // Subscribing starts the LE scan, and stream errors are only logged.
        rangedDevicesSubscription = rangedBleDevices.subscribe(this::notifyNewDevice, Timber::e);
    }

    public void startBluetoothLowEnergyScan(AsRadar asRadar) {
          Preconditions.checkNotNull(asRadar,"AsRadar is NULL!");
        Preconditions.checkNotNull(bluetoothManager,"BluetoothManager is NULL!");
        Verify.verifyNotNull(asRadar.getTrackedRegion(),"TrackedRegion is NULL!");

        // The settings check is asynchronous and does not delay the scan start.
        displayLocationSettingsRequestIfNeeded();

        // Only one LE scan runs at a time: any earlier scan is disposed before the stream is
        // rebuilt for this radar's UUID.
        stopBleScan();
        subscribeRadar(asRadar);

        initBleScanCallback(getAsRadarUuid(asRadar));

        startBleScan();

        // Radars subscribed earlier stay in the set but now only match devices with this radar's
        // UUID.
        asRadar.notifyStarted();
    }

    public void startRangingRadar(AsRadar asRadar) {
        final Region region = asRadar.getTrackedRegion();

        // A region that is already being ranged returns at once, so a second radar with an equal
        // region is neither subscribed nor notified.
        if (beaconManager.getRangedRegions().contains(region)) {
            return;
        }

        try {
            beaconManager.startRangingBeaconsInRegion(region);
            // The radar is subscribed only after ranging has started. On RemoteException it
            // receives the error and stays unsubscribed.
            subscribeRadar(asRadar);
            asRadar.notifyStarted();
        } catch (RemoteException e) {
            asRadar.notifyError(e);
        }
    }

    @VisibleForTesting
    public void stopBleScan() {
        if (rangedDevicesSubscription != null) {
            // Disposing an already disposed subscription does nothing more, so a stop followed by
            // onDestroy is fine.
            rangedDevicesSubscription.dispose();
        }
    }



    public void stopBluetoothLowEnergyScan(AsRadar asRadar) {
        Preconditions.checkNotNull(asRadar,"AsRadar is NULL!");
        Preconditions.checkNotNull(bluetoothManager,"BluetoothManager is NULL!");
        // There is one LE scan for all radars, so stopping it here ends it for every subscriber.
        unsubscribeRadar(asRadar);
        asRadar.notifyStopped();
        stopBleScan();

    }

    public void stopRangingRadar(AsRadar asRadar) {
        final Region region = asRadar.getTrackedRegion();

        try {
            // If stopping throws, the radar stays subscribed and receives the error instead of a
            // stopped notification.
            beaconManager.stopRangingBeaconsInRegion(region);
            unsubscribeRadar(asRadar);
            asRadar.notifyStopped();
        } catch (RemoteException e) {
            asRadar.notifyError(e);
        }
    }

    @VisibleForTesting
    public void subscribeRadar(AsRadar asRadar) {
        synchronized (this) {
            // The HashSet ignores a radar that is already present, so subscribing twice leaves one
            // entry.
            subscribedRadars.add(asRadar);
        }
    }

    @VisibleForTesting
    public boolean unsubscribeRadar(AsRadar asRadar) {
        synchronized (this) {
            // Returns false when the radar was not subscribed.
            return subscribedRadars.remove(asRadar);
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Lets a client bound in the same process call the public start and stop methods directly.
         */
        BeaconsDispatcherService getService() {
            return BeaconsDispatcherService.this;
        }
    }
}
