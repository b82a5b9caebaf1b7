/*
 * Asks for Android runtime permissions through RxPermissions on the application's current
 * activity, and reports status strings for the app's own permission names. ensurePermissions
 * stores a per-permission counter in the default SharedPreferences each time an answer arrives.
 * neverAskAgain and getPermissionStatus read that counter through wasPermissionAsked to tell
 * "never asked" apart from "denied". PermissionType maps each public name such as "camera" to zero
 * or more Android permissions. A current activity must exist whenever an RxPermissions instance or
 * a rationale check is made.
 */
package com.prirero.android.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.prirero.android.PrireRoApplication;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class PermissionHelper {
    /**
     * The three status strings returned by getPermissionStatus; areNotificationsEnabled returns
     * the same literal values.
     */
    public static final String PERMISSION_GRANTED = "granted";
    public static final String PERMISSION_DECLINED = "declined";
    public static final String PERMISSION_UNKNOWN = "unknown";

    /**
     * Captured once when the class loads, so PrireRoApplication.getInstance() must already return
     * the application before any method here is first used.
     */
    private static final PrireRoApplication app = PrireRoApplication.getInstance();

    @SuppressLint("CheckResult")
    public static void ensurePermissions(@Nullable PermissionRequestCallback requestCallback, @NonNull String... permissions) {
        // The LinkedHashSet drops repeated names while keeping their order, so passing CAMERA
        // twice requests it once, and the completion count below expects one result, not two.
        Set<String> permissionsToRequest = new LinkedHashSet<>(Arrays.asList(permissions));
        Set<String> granted = new LinkedHashSet<>();
        // key => 'true' means the permission was denied and can't be asked for anymore
        // key => 'false' means you should explain permission's usage
        HashMap<Boolean, List<String>> declined = new HashMap<>();
        // Both keys are filled before any result arrives, so onDeclined always receives two lists,
        // either of which may be empty.
        declined.put(true, new ArrayList<>());
        declined.put(false, new ArrayList<>());

        RxPermissions rxPermissions = new RxPermissions(app.getCurrentActivity());

        int i[] = {0}; // just wrapping the counter in mutable array so that it can be used safely from inside the lambda
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(app);
        // requestEach emits one Permission result per name; a stream error goes to Timber::e, and
        // the callback is then never called.
        rxPermissions.requestEach(permissionsToRequest.toArray(new String[permissionsToRequest.size()]))
                .subscribe(permission -> {
                    // In the denied branch granted is false, so the map key equals
                    // !shouldShowRequestPermissionRationale: a denial with no rationale to show
                    // lands under true, one that still warrants an explanation under false.
                    if (permission.granted) {
                        granted.add(permission.name);
                    } else {
                        // key => 'true' means the permission was denied and can't be asked for anymore
                        // key => 'false' means you should explain permission's usage
                        declined.get(permission.shouldShowRequestPermissionRationale == permission.granted).add(permission.name);
                    }

                    // Every result, granted or denied, increments the count stored under the
                    // permission name; the first CAMERA request moves it from 0 to 1, and
                    // wasPermissionAsked only checks that it is non-zero.
                    int askedTimes = sharedPreferences.getInt(permission.name, 0);
                    sharedPreferences.edit().putInt(permission.name, ++askedTimes).apply();

                    i[0]++;
                    // The callback fires on the emission that brings the result count up to the
                    // number of distinct permissions.
                    if (i[0] == permissionsToRequest.size()) {
                        if (requestCallback != null) {
                            // granted only holds names drawn from permissionsToRequest, so equal
                            // sizes mean every requested permission was granted.
                            if (granted.size() == permissionsToRequest.size()) {
                                requestCallback.onGranted();
                            } else {
                                requestCallback.onDeclined(declined);
                            }
                        }
                    }
                }, Timber::e);
    }

    /**
     * Returns true when an Android permission of the type needs no rationale yet has been asked
     * before, which is how a permanent denial looks. A never-asked permission also shows no
     * rationale, and the stored counter tells the two apart. Only the first permission without
     * rationale decides, and a type with no Android permissions, such as CONTACTS, returns false.
     */
    public static boolean neverAskAgain(PermissionType permissionType) {
        for (String perm : permissionType.getAndroidPermissions()) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(app.getCurrentActivity(), perm)) {
                return wasPermissionAsked(perm);
            }
        }
        return false;
    }

    public static void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", app.getPackageName(), null);
        intent.setData(uri);
        // The settings screen's result comes back to the current activity's onActivityResult with
        // request code 27083.
        app.getCurrentActivity().startActivityForResult(intent, 27083);
    }

    /**
     * NOTIFICATIONS reads the system notification setting. USER_ID, CONTACTS and CALENDAR are
     * reported as granted without any check.
     */
    public static String getPermissionStatus(PermissionType permissionType) {
        switch (permissionType) {
            case NOTIFICATIONS:
                return areNotificationsEnabled(app);
            case USER_ID:
            case CONTACTS:
            case CALENDAR:
                return PERMISSION_GRANTED;
            default:
                RxPermissions rxPermissions = new RxPermissions(app.getCurrentActivity());
                String[] androidPermissions = permissionType.getAndroidPermissions();

                HashMap<String, List<String>> status = new HashMap<>();
                status.put(PERMISSION_GRANTED, new ArrayList<>());
                status.put(PERMISSION_UNKNOWN, new ArrayList<>());
                status.put(PERMISSION_DECLINED, new ArrayList<>());

                // Each Android permission is sorted into granted, declined (asked before) or
                // unknown (never asked through ensurePermissions).
                for (String permission : androidPermissions) {
                    if (!rxPermissions.isGranted(permission)) {
                        String result = wasPermissionAsked(permission) ? PERMISSION_DECLINED : PERMISSION_UNKNOWN;
                        status.get(result).add(permission);
                    } else {
                        status.get(PERMISSION_GRANTED).add(permission);
                    }
                }

                // All granted gives "granted". Otherwise any never-asked permission makes the
                // result "unknown", and only when every non-granted one was asked is it
                // "declined". For CAMERA with the camera granted, storage asked and denied, and
                // RECORD_AUDIO never asked, the result is "unknown". UNDEFINED has no Android
                // permissions, so 0 equals 0 here and it reports "granted".
                if (status.get(PERMISSION_GRANTED).size() == permissionType.getAndroidPermissions().length) {
                    return PERMISSION_GRANTED;
                } else {
                    return status.get(PERMISSION_UNKNOWN).isEmpty() ? PERMISSION_DECLINED : PERMISSION_UNKNOWN;
                }
        }
    }

    /**
     * Builds the text shown when an API is used before its permission was requested; the quoted
     * name is the type's public string, e.g. "camera".
     */
    public static String getPermissionNotGrantedErrorMessage(PermissionType permissionType) {
        if (permissionType == PermissionType.UNDEFINED) {
            return "You're requesting an undefined permission type.";
        }
        return "'" + permissionType.prireroPermission + "' permission is not granted. "
                + "Please call ctx.device.permissions with 'permission_type' = '"
                + permissionType.prireroPermission + "' before trying to access this API.";
    }

    private static String areNotificationsEnabled(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (manager.areNotificationsEnabled()) {
            return "granted";
        } else {
            return "declined";
        }
    }

    /**
     * Reads the counter written by ensurePermissions; a permission never requested through that
     * method reads the default 0 and counts as not asked.
     */
    private static boolean wasPermissionAsked(String permission) {
        int wasAsked = PreferenceManager.getDefaultSharedPreferences(app).getInt(permission, 0);
        return wasAsked != 0;
    }

    /**
     * Types declared with no Android permissions get an empty array from the varargs constructor,
     * not null.
     */
    public enum PermissionType {
        LOCATION("location", Manifest.permission.ACCESS_FINE_LOCATION),
        CAMERA("camera", Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
        VIDEO("video", Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
        MICROPHONE("microphone", Manifest.permission.RECORD_AUDIO),
        BLUETOOTH("bluetooth", Manifest.permission.BLUETOOTH),
        FILES("files", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
        USER_ID("user_identification"),
        CALENDAR("calendar"),
        CONTACTS("contacts"),
        NOTIFICATIONS("notifications"),
        UNDEFINED("");

        private final String prireroPermission;
        private final String[] androidPermissions;

        PermissionType(String prireroPermission, String... androidPermissions) {
            this.prireroPermission = prireroPermission;
            this.androidPermissions = androidPermissions;
        }

        /**
         * Matches case-insensitively against each type's public name in declaration order, so
         * "CAMERA" gives CAMERA. Null, an unknown name or the empty string give UNDEFINED.
         */
        public static PermissionType fromPrireRoPermissionString(String prireroPermission) {
            if (prireroPermission == null) {
                return UNDEFINED;
            }

            for (PermissionType permissionType : PermissionType.values()) {
                if (permissionType.prireroPermission.equalsIgnoreCase(prireroPermission)) {
                    return permissionType;
                }
            }
            return UNDEFINED;
        }

        @Nullable
        public String[] getAndroidPermissions() {
            return androidPermissions;
        }

    }

    /**
     * Result of ensurePermissions. onDeclined's map always holds both keys: true for denials with
     * no rationale to show, false for those that should be explained.
     */
    public interface PermissionRequestCallback {
        void onGranted();

        void onDeclined(HashMap<Boolean, List<String>> declined);
    }

}
