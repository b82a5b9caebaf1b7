package com.prirero.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;

import java.util.UUID;

/**
 * The device's unique id: the platform's ANDROID_ID, or, where the platform gives none (or the
 * well-known value shared by many devices), a random id made once and kept in the preferences.
 */
public final class AndroidUDID {

    private static final String PREFS_NAME = "device_udid";
    private static final String PREF_KEY_UDID = "udid";
    /**
     * Returned as ANDROID_ID by a whole series of devices, so it identifies none of them.
     */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    /**
     * Loaded once, then kept for the life of the process; the method is synchronized so that
     * concurrent first calls load it only once.
     */
    private static String udid;

    private AndroidUDID() {
    }

    public static synchronized String getUdid() {
        if (udid == null) {
            // Needs the application instance to exist already.
            udid = loadUdid(PrireRoApplication.getInstance().getApplicationContext());
        }
        return udid;
    }

    @SuppressLint("HardwareIds")
    private static String loadUdid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null, empty or shared ANDROID_ID falls back to the stored random id.
        if (!Strings.isNullOrEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
            return androidId;
        }

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = preferences.getString(PREF_KEY_UDID, null);
        if (Strings.isNullOrEmpty(stored)) {
            stored = UUID.randomUUID().toString();
            // apply() writes in the background; the new id is returned and cached at once. It is
            // kept until the app's data is cleared.
            preferences.edit().putString(PREF_KEY_UDID, stored).apply();
        }
        return stored;
    }
}
