/*
 * Connects the beacon scanning service with script code. Scripts register callbacks through
 * initialize, shutdown and the two detection setters. These are wrapped as pending functions and
 * kept in static fields, so every instance shares them. Native code reports service start, release
 * and errors through the static on* methods, and a receiver set up in the static initializer turns
 * Bluetooth adapter on/off broadcasts into the detection callbacks. initialize walks through
 * preferences, Bluetooth state and location permission before it starts the dispatcher service,
 * and it reports each reason for not starting as a string passed to the script callback.
 */
package com.prirero.android.appscripts.core.context;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingFunction;
import com.prirero.android.appscripts.core.model.AsRadar;
import com.prirero.android.appscripts.core.model.AsVirtualBeacon;
import com.prirero.android.dialogs.YesNoDialog;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.services.ServiceManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import timber.log.Timber;

public class AsBeaconsManager extends JsAwareObject {

    private static final long serialVersionUID = 4082151933218813329L;

    /**
     * Becomes true once a permission request broadcast has gone out. Being static, it lasts for
     * the whole process. A later initialize call then stops before asking again unless its options
     * set force_bluetooth to true, but only when the location_permission_requested preference is
     * set.
     */
    private static boolean alreadyAsked = false;

    /**
     * These four callbacks are static, so any instance's setter replaces the previous one for all
     * instances. While a field is null, its matching on* method does nothing.
     */
    private static AsPendingFunction mOnInitializeFunction;
    private static AsPendingFunction mOnShutdownFunction;
    private static AsPendingFunction mDetectionEnabledFunction;
    private static AsPendingFunction mDetectionDisabledFunction;

    // ====================== Broadcast receivers =====================

    /**
     * receives turn on/off status from bluetooth controller broadcasts
     */
    private static BroadcastReceiver bluetoothOnOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context aContext, Intent intent) {
            // Only ACTION_STATE_CHANGED is handled. Transitional adapter states such as turning on
            // or turning off match neither branch and are ignored.
            String adapterAction = intent.getAction();

            if (adapterAction.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The default Integer.MIN_VALUE matches no adapter state, so an intent without the
                // extra is ignored.
                int intExtra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                if (intExtra == BluetoothAdapter.STATE_OFF) {

                    Timber.w("Bluetooth tuned OFF: notifying JS via .onDetectionDisabled()");

                    AsBeaconsManager.onDetectionDisabled();

                } else if (intExtra == BluetoothAdapter.STATE_ON) {
                    // When Bluetooth comes on but the user has turned beacon scanning off, scripts
                    // are not told that detection is enabled. An unset preference counts as
                    // allowed.
                    if (!PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance()).getBoolean("beacons_scanning", true)) {

                        Timber.w("Beacons scanning forbidden: doing nothing");
                    } else {
                        Timber.w("Bluetooth tuned ON: notifying JS via .onDetectionDisabled()");

                        AsBeaconsManager.onDetectionEnabled();
                    }
                }
            }
        }
    };

    static {
        // listen for Bluetooth adapter state changes for the whole app lifetime
        PrireRoApplication.getInstance().registerReceiver(
                bluetoothOnOffReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        );
    }


    // ===================== Core logic ================================

    public static void clearListeners() {
        // With all four callbacks dropped, every native on* method becomes a no-op until scripts
        // register again.
        mOnInitializeFunction = null;
        mOnShutdownFunction = null;
        mDetectionEnabledFunction = null;
        mDetectionDisabledFunction = null;
    }

    /**
     * Looked up on each call rather than cached in the instance.
     */
    private ServiceManager getSmgr() {
        return ServiceManager.getInstance();
    }


    // ===================== Native callbacks ================================

    public static void onBeaconServiceFullyInitialized() {

        // Success triggers the callback with no argument, while the error and early-exit paths
        // pass one, so a script tells the outcomes apart by whether an argument arrives.
        if (mOnInitializeFunction != null) {
            mOnInitializeFunction.trigger();
        }
    }

    public static void onBeaconServiceReleased() {

        if (mOnShutdownFunction != null) {
            mOnShutdownFunction.trigger();
        }
    }

    public static void onDetectionDisabled() {
        if (mDetectionDisabledFunction != null) {
            mDetectionDisabledFunction.trigger();
        }
    }

    public static void onDetectionEnabled() {
        if (mDetectionEnabledFunction != null) {
            mDetectionEnabledFunction.trigger();
        }
    }

    // for failure
    public static void onInitializationError(Object aError) {

        // Uses the same callback as initialize's success path, with the error as its single
        // argument.
        if (mOnInitializeFunction != null) {
            mOnInitializeFunction.trigger(aError);
        }
    }

    // for failure
    public static void onShutdownError(Object aError) {

        // Shares the shutdown callback with onBeaconServiceReleased and passes the error as its
        // argument.
        if (mOnShutdownFunction != null) {
            mOnShutdownFunction.trigger(aError);
        }
    }

    // ===================== Script API ================================

    /**
     * Creates a radar tracking the region described by the given map.
     *
     * <pre>
     * &#064;param radarData map with the keys "id", "uuid" and "shouldMonitorBTLE"
     * </pre>
     **/
    public JsObjectAdapter<AsRadar> createRadar(@Nullable Map radarData) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // The values are cast directly, so a value of another type throws ClassCastException, and
        // a missing key passes null on to initializeTrackedRegion.
        String identifier = (String) radarData.get("id");
        String uuid = (String) radarData.get("uuid");
        Boolean shouldMonitorBTLE = (Boolean) radarData.get("shouldMonitorBTLE");

        // The JS engine creates the script-facing adapter, and the wrapped AsRadar is configured
        // before it is returned.
        JsObjectAdapter<AsRadar> jsObjectRadar = getJsEngine().newObject(AsRadar.class);
        jsObjectRadar.getAdaptee().initializeTrackedRegion(identifier, uuid, shouldMonitorBTLE);

        return jsObjectRadar;
    }

    @NonNull
    public JsObjectAdapter<AsVirtualBeacon> createVirtualBeacon(@Nullable Map virtualBeaconData) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // Verify.verifyNotNull throws a VerifyException with the given message.
        Verify.verifyNotNull(virtualBeaconData, "virtualBeaconData is NULL!");

        String identifier = (String) virtualBeaconData.get("identifier");
        String uuid = (String) virtualBeaconData.get("uuid");
        Boolean useBTLE = (Boolean) virtualBeaconData.get("useBTLE");
        // useBTLE must be present because it is unboxed in the branch below.
        Verify.verifyNotNull(useBTLE,"useBTLE is NULL!");

        JsObjectAdapter<AsVirtualBeacon> jsObjectVirtualBeacon = getJsEngine().newObject(AsVirtualBeacon.class);
        AsVirtualBeacon jsVirtualBeacon = jsObjectVirtualBeacon.getAdaptee();

        jsVirtualBeacon.initialize(identifier, uuid);
        // BLE advertising ignores major and minor; only the beacon mode reads them.
        if (useBTLE) {
            jsVirtualBeacon.advertiseWithBle();
        } else {
            // A missing major or minor stays 0. A script value of 12.7 arrives as a Double,
            // intValue gives 12, and the setter receives "12".
            int major = 0;
            int minor = 0;
            if (virtualBeaconData.get("major") != null) {
                // Script numbers arrive as any Number (Rhino gives Doubles).
                major = ((Number) virtualBeaconData.get("major")).intValue();
            }
            if (virtualBeaconData.get("minor") != null) {
                minor = ((Number) virtualBeaconData.get("minor")).intValue();
            }
            jsVirtualBeacon.advertiseWithBeacon();
            jsVirtualBeacon.setMajor(String.valueOf(major));
            jsVirtualBeacon.setMinor(String.valueOf(minor));
        }

        return jsObjectVirtualBeacon;
    }

    /**
     * Checks run in order: already started, scanning preference, background preference, Bluetooth
     * state, then location permission. Each early exit triggers the callback with a reason string,
     * and a successful start reports later through onBeaconServiceFullyInitialized or
     * onInitializationError.
     */
    public void initialize(@Nullable Map aOptionsMap, @NonNull AsFunction aLoadedCallback) {

        if(aLoadedCallback == null) {
            Timber.e("Unable to perform ctx.event.ibeacons.initialize() : call-back function is missing");
        }

        // Stored before any check so that the early exits below and the later native callbacks
        // reach the same function. It replaces any earlier initialize callback.
        mOnInitializeFunction = toPendingFunction(aLoadedCallback);

        // An already running dispatcher counts as an early exit, and the string argument tells the
        // script that no new start happened.
        if (getSmgr().isBeaconsDispatcherStarted()) {

            mOnInitializeFunction.trigger("Already initialized");

            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApp());

        if(!prefs.getBoolean("beacons_scanning", true)) {

            mOnInitializeFunction.trigger("Disabled by user settings.");

            return;

        } else {

            // Background scanning is only consulted while the service manager reports it is
            // sleeping. An unset preference allows it.
            boolean shouldScanInBackground = prefs.getBoolean("beacons_background_scanning", true);

            if(getSmgr().isSleeping() && !shouldScanInBackground) {

                mOnInitializeFunction.trigger("Disabled by user settings in background.");

                return;
            }
            if (DeviceHelper.isBluetoothOn(getApp())) {
                if (DeviceHelper.isMarshmallow()) {
                    AppHelper appHelper = AppHelper.INSTANCE;
                    // When the permission is already granted, the service is started directly and
                    // its completion arrives through the native callbacks.
                    if (appHelper.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // permission already granted, the service can be started
                        getSmgr().startBeaconsDispatcherService();
                    } else {
                        // the permission was requested before: don't ask again if the user refused for good
                        if (PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance()).getBoolean("location_permission_requested", false)) {
                            // Once the permission has been requested before, a false rationale
                            // answer is treated as a permanent refusal, and this needs a current
                            // activity.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(getApp().getCurrentActivity(),
                                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                mOnInitializeFunction.trigger("User doesn't want to ever accept location permissions");
                                return;
                            }
                            // CouchTyper.toBoolean defaults to false, so options without
                            // force_bluetooth behave as if it were false.
                            if (alreadyAsked && (aOptionsMap == null || !CouchTyper.toBoolean(aOptionsMap.get("force_bluetooth"), false))) {

                                mOnInitializeFunction.trigger("Already asked for permissions and force_bluetooth is false.");

                                // simply don't start the service
                                return;
                            }
                        }
                        // The explanation dialog map must supply title and message. Without it
                        // nothing is requested, and the callback receives the reason.
                        final Map explanationDialogData = aOptionsMap == null ? null : CouchTyper.toMap(aOptionsMap.get("explanation_dialog"));

                        if (explanationDialogData == null || explanationDialogData.isEmpty()) {
                            mOnInitializeFunction.trigger("explanation_dialog is missing");
                            return;
                        }
                        // The permission request is only broadcast here through
                        // LocalBroadcastManager, so it reaches receivers in this process only.
                        // This method itself does not start the service on this path.
                        Intent iBeaconServiceRequestPermissionsIntent = new Intent("com.prirero.android.RequestPermissionsAndStartBeaconServiceReceiver.START_BEACON_SERVICE");
                        // Rhino's Context.toString applies JavaScript string conversion to the
                        // script values.
                        iBeaconServiceRequestPermissionsIntent.putExtra("title", org.mozilla.javascript.Context.toString(explanationDialogData.get("title")));
                        iBeaconServiceRequestPermissionsIntent.putExtra("message", org.mozilla.javascript.Context.toString(explanationDialogData.get("message")));
                        LocalBroadcastManager.getInstance(getApp()).sendBroadcast(iBeaconServiceRequestPermissionsIntent);
                        // Set after sending, so the next initialize call in this process takes the
                        // alreadyAsked check above.
                        alreadyAsked = true;
                    }
                } else if (prefs.getBoolean("beacons_scanning", false)) {

                    getSmgr().startBeaconsDispatcherService();

                } else {

                    final Map enableBluetoothDialogData = aOptionsMap == null ? null : CouchTyper.toMap(aOptionsMap.get("enable_bluetooth_dialog"));

                    if (enableBluetoothDialogData == null || enableBluetoothDialogData.isEmpty()) {
                        mOnInitializeFunction.trigger("enable_bluetooth_dialog is missing");
                        return;
                    }

                    final String dialogTitle = CouchTyper.toString(enableBluetoothDialogData.get("title"));
                    final String dialogMessage = CouchTyper.toString(enableBluetoothDialogData.get("message"));

                    // Accepting starts the service and stores the preference as true. Refusing
                    // reports to the script and stores false, so later initialize calls stop at
                    // the user-settings check.
                    DialogInterface.OnClickListener acceptListener = (dialog, which) -> {
                        getSmgr().startBeaconsDispatcherService();
                        prefs.edit().putBoolean("beacons_scanning", true).apply();
                    };

                    DialogInterface.OnClickListener denyListener = (dialog, which) -> {
                        mOnInitializeFunction.trigger("Rejected by user settings.");
                        prefs.edit().putBoolean("beacons_scanning", false).apply();
                    };

                    new YesNoDialog().showSelf(dialogTitle, dialogMessage, acceptListener, denyListener);
                }
            } else {

                // Bluetooth being off ends initialization with a reason string. Only the receiver
                // above reacts if it is switched on later.
                mOnInitializeFunction.trigger("Bluetooth is off. It's required.");
            }
        }
    }

    /**
     * Removes all event listeners of the radar and stops it.
     *
     * @param radarObject : the radar to remove
     */
    public void removeRadar(@Nullable JsObjectAdapter<AsRadar> radarObject) {
        // Unwraps the script adapter to the native radar, then drops its listeners before stopping
        // it.
        AsRadar radarObj = radarObject.getAdaptee();

        radarObj.removeAllEventListeners();
        radarObj.stop();
    }

    public void setDetectionDisabledListener(@NonNull AsFunction aDetectionDisabledDelegate) {

        // Only one listener is kept, and a new call replaces it. It fires from the Bluetooth
        // receiver and from native onDetectionDisabled.
        mDetectionDisabledFunction = toPendingFunction(aDetectionDisabledDelegate);
    }

    public void setDetectionEnabledListener(@NonNull AsFunction aDetectionEnabledDelegate) {

        mDetectionEnabledFunction = toPendingFunction(aDetectionEnabledDelegate);
    }

    public void shutdown(@NonNull AsFunction aReleasedCallback) {

        // Stored before the check, so both the "Already shutdown" answer and the later
        // onBeaconServiceReleased or onShutdownError reach this function.
        mOnShutdownFunction = toPendingFunction(aReleasedCallback);

        if (getSmgr().isBeaconsDispatcherStopped()) {

            mOnShutdownFunction.trigger("Already shutdown");

            return;
        }

        // Completion is not reported here but through the native release callbacks.
        getSmgr().stopBeaconsDispatcherService();
    }

    /**
     * Stops the virtual beacon.
     *
     * @param virtualBeaconObject : the virtual beacon to stop
     */
    public void stopVirtualBeacon(@Nullable JsObjectAdapter<AsVirtualBeacon> virtualBeaconObject) {
        // Only stops advertising; unlike removeRadar, no listeners are removed.
        AsVirtualBeacon virtualBeaconObj = virtualBeaconObject.getAdaptee();
        virtualBeaconObj.stop();

    }
}
