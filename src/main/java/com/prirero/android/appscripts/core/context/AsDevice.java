/*
 * Exposes device facts and device-backed operations to scripts. Plain getters return values such
 * as locale, orientation, time zone and device type, while the fingerprint, step, distance and
 * permission methods answer through a script callback. The beacon and sharing helpers are created
 * through the script engine on first access and then reused by this instance. The permission flow
 * does its checks on the Android main thread and posts its answer back on the script event loop
 * scheduler captured when the call began.
 */
package com.prirero.android.appscripts.core.context;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingFunction;
import com.prirero.android.attributions.OpenSourceDialog;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.steps.StepManager;
import com.prirero.android.steps.StepManagerImpl;
import com.prirero.android.utils.PermissionHelper;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public class AsDevice extends JsAwareObject {

    /**
     * Stays null until the first getIbeacons call creates it.
     */
    private JsObjectAdapter<AsBeaconsManager> ibeacons;
    private JsObjectAdapter<AsSharing> sharing;

    /**
     * Answers the callback as (error, supported). The error starts as the permission message and
     * is cleared only when the support check returns, so a SecurityException yields ("Fingerprint
     * permission required", false).
     */
    public void checkFingerprintSupported(final AsFunction callbackFunction) {

        boolean fingerprintSupported;
        String error = "Fingerprint permission required";

        try {
            fingerprintSupported = DeviceHelper.isFingerprintSupported(PrireRoApplication.getInstance());
            error = null;
        } catch (SecurityException e) {
            fingerprintSupported = false;
        }
        final String finalError = error;
        // The callback runs on the current script event loop rather than on the calling thread.
        executeFunctionOnCurrentEventLoop(callbackFunction, finalError, fingerprintSupported);
    }

    /**
     * Asks the step manager for the distance covered between two timestamps and answers with
     * (error) or (null, result). Script numbers arrive as Double and are truncated by longValue,
     * so 1500000000000.7 becomes 1500000000000.
     */
    public void getDistance(@Nullable Double startTimeStamp,
                            @Nullable Double endTimeStamp,
                            final AsFunction callbackFunction) {

        final AsPendingFunction function = toPendingFunction(callbackFunction);

        // A missing bound fails at once with a single error argument, and the step manager is
        // never touched.
        if (startTimeStamp == null || endTimeStamp == null) {
            function.trigger("StartTimeStamp or EndTimeStamp are NULL!");
            return;
        }

        // The manager is initialised with the current activity before every query, not once.
        StepManagerImpl.INSTANCE.init(getApp().getCurrentActivity());
        StepManagerImpl.INSTANCE.getDistanceInMeters(getApp(), startTimeStamp.longValue(), endTimeStamp.longValue(), new StepManager.StepsManagerCallback() {
            @Override
            public void onValueReady(@NotNull Object result) {
                function.trigger(null, result);
            }

            @Override
            public void onValueError(@Nullable String error) {
                function.trigger(error);
            }
        });

    }

    /**
     * Created once through the script engine and cached. Reflection failures during creation
     * propagate to the caller, and the field stays null so the next call tries again.
     */
    public JsObjectAdapter<AsBeaconsManager> getIbeacons() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (ibeacons == null) {
            ibeacons = getJsEngine().newObject(AsBeaconsManager.class);
        }
        return ibeacons;
    }

    public String getId() {
        return PrireRoApplication.getInstance().getDeviceUdid();
    }

    public boolean getIsIn24HourFormat() {
        return DateFormat.is24HourFormat(getApp());
    }

    public boolean getIsOnline() {
        return NetworkHelper.isOnline();
    }

    public String getLanguage() {
        return DeviceHelper.getSystemIso639Language();
    }

    public String getLocale() {
        return DeviceHelper.getSystemDefaultLocaleString();
    }

    public String getModelCode() {
        return Build.MODEL;
    }

    public String getModelName() {
        return DeviceHelper.getDeviceModelName();
    }

    /**
     * Every orientation value other than portrait is reported as "landscape", including an
     * undefined one.
     */
    public String getOrientation() {
        return getApp().getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";
    }

    public String getPlatform() {

        return "android";
    }

    public JsObjectAdapter<AsSharing> getSharing() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (sharing == null) {
            sharing = getJsEngine().newObject(AsSharing.class);
        }
        return sharing;
    }

    /**
     * Same flow as getDistance, but the step manager is asked for the number of steps in the
     * range.
     */
    public void getSteps(@Nullable Double startTimeStamp,
                         @Nullable Double endTimeStamp,
                         @NotNull final AsFunction callbackFunction) {

        final AsPendingFunction function = toPendingFunction(callbackFunction);

        if (startTimeStamp == null || endTimeStamp == null) {
            function.trigger("StartTimeStamp or EndTimeStamp are NULL!");
            return;
        }

        StepManagerImpl.INSTANCE.init(getApp().getCurrentActivity());
        StepManagerImpl.INSTANCE.getNumberOfSteps(getApp(), startTimeStamp.longValue(), endTimeStamp.longValue(), new StepManager.StepsManagerCallback() {
            @Override
            public void onValueReady(@NotNull Object result) {
                function.trigger(null, result);
            }

            @Override
            public void onValueError(@Nullable String error) {
                function.trigger(error);
            }
        });

    }

    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public String getType() {
        return PrireRoApplication.getInstance().isTablet() ? "tablet" : "phone";
    }

    public String getWebViewVersion() {
        return getApp().getWebViewVersionFromPreferences();
    }

    /**
     * Checks, and optionally requests, one permission described by the keys permission_type,
     * request_if_not_granted and description_text. The answer is a map with a status key, plus
     * never_ask_again after a declined native request. An unknown type throws
     * IllegalArgumentException inside the pipeline, so it reaches the observer from
     * toMaybeObserver as an error.
     */
    @SuppressLint("CheckResult")
    public void permissions(final Map requestedPermissions, @Nullable final AsFunction callbackFunction) {

        // Captured before any thread switch so that a later native result can be posted back to
        // this same script event loop.
        final Scheduler currentJsEventLoopScheduler = getCurrentJsEventLoopScheduler();

        // Runs on the main thread, which the dialog needs. It returns the result map when the
        // answer is already known, or Unit.INSTANCE when a dialog or a native request will answer
        // the callback later.
        final Function predicate = (Function<Unit, Object>) ignored -> {
            final String permissionType = CouchTyper.toString(requestedPermissions.get("permission_type"), "");
            final boolean requestIfNotGranted = CouchTyper.toBoolean(requestedPermissions.get("request_if_not_granted"), false);
            final Map result = new HashMap<>();

            PermissionHelper.PermissionType permType = PermissionHelper.PermissionType.fromPrireRoPermissionString(permissionType);
            if (permType == PermissionHelper.PermissionType.UNDEFINED || permissionType == null) {
                throw new IllegalArgumentException("unknown permission_type");
            }
            String status = PermissionHelper.getPermissionStatus(permType);
            result.put("status", status);

            // If access has already been granted, then carry on
            if ("granted".equalsIgnoreCase(status)) {
                return result;
            }

            // Only reached when the status is not granted.
            final boolean neverAskAgain = PermissionHelper.neverAskAgain(permType);

            // If we've declined and chosen to never ask again,
            // then if we ask again, the system dialog will not be shown.
            // Send back status as we are stuck
            if ("declined".equalsIgnoreCase(status) && neverAskAgain) {
                return result;
            }

            // Without request_if_not_granted, the current status is returned as is. For example,
            // "declined" can be returned without any prompt.
            if (requestIfNotGranted) {
                final String descriptionText = (String) requestedPermissions.get("description_text");
                if (!Strings.isNullOrEmpty(descriptionText)) {
                    // The explanation dialog cannot be cancelled. Only Continue starts the native
                    // request, so the callback is not answered until the user taps it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getApp().getCurrentActivity());
                    builder.setTitle("Permission request");
                    builder.setMessage(descriptionText);
                    builder.setCancelable(false);
                    builder.setPositiveButton("Continue", (dialog, which) -> {
                        requestNativePermissions(callbackFunction, result, permType, currentJsEventLoopScheduler);
                    });
                    builder.show();

                } else {
                    // always show the permission
                    requestNativePermissions(callbackFunction, result, permType, currentJsEventLoopScheduler);
                }
            } else {
                // we do not request a permission dialog
                return result;
            }
            // Unit marks that requestNativePermissions will answer the callback instead of this
            // pipeline.
            return Unit.INSTANCE;
        };

        // The filter drops Unit, so in the deferred case the Maybe completes empty and carries no
        // value. Otherwise the map, for example {status: "granted"} for a permission already held,
        // is delivered on the script event loop.
        Single.just(Unit.INSTANCE)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(predicate)
                .filter(o -> o != Unit.INSTANCE)
                .observeOn(getCurrentJsEventLoopScheduler())
                .subscribe(toMaybeObserver(callbackFunction));

    }

    public void showOpenSourceLibraries() {
        OpenSourceDialog dialog = new OpenSourceDialog();
        dialog.show();
    }

    /**
     * Requests the Android permissions mapped from the type and fills in the shared result map. On
     * decline, never_ask_again is true when the list under key true is non-empty, so {true: [one
     * permission]} gives true. Both outcomes call the function with (null, map).
     */
    @SuppressLint("CheckResult")
    private void requestNativePermissions(@NonNull final AsFunction callbackFunction, Map response, PermissionHelper.PermissionType permissionType, Scheduler eventLoopScheduler) {
        PermissionHelper.ensurePermissions(new PermissionHelper.PermissionRequestCallback() {
            @Override
            public void onGranted() {
                response.put("status", "granted");

                // subscribeOn runs the script call on the captured event loop rather than where
                // the permission callback fires.
                Single.just(response).subscribeOn(eventLoopScheduler).subscribe(stringObjectMap -> {
                    callbackFunction.call(null, response);
                });

            }

            @Override
            public void onDeclined(HashMap<Boolean, List<String>> permissionRequestResults) {
                response.put("status", "declined");
                response.put("never_ask_again", !permissionRequestResults.get(true).isEmpty());

                Single.just(response).subscribeOn(eventLoopScheduler).subscribe(stringObjectMap -> {
                    callbackFunction.call(null, response);
                });
            }
        }, permissionType.getAndroidPermissions());
    }
}
