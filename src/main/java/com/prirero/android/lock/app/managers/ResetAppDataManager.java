/*
 * Keeps the reset-app-lock token info and the count of remaining attempts in the default shared
 * preferences, as one string entry and one int entry. Token info is stored in its string form and
 * parsed back on read, and an empty stored string is read as no info.
 */
package com.prirero.android.lock.app.managers;

import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.lock.app.data.ResetAppCodeInfo;

/**
 * The singleton contains logic for store reset app lock token and reset attempts
 */
public class ResetAppDataManager {

    private static final String RESET_APP_CODE = "resetAppCode";
    private static final String APP_LEFT_ATTEMPTS = "appLeftAttempts";

    /**
     * Default returned when no attempt count was saved, and also the value resetLeftAttempts
     * writes back, so callers cannot tell the two cases apart.
     */
    public static final int NO_ATTEMPTS = -1;

    private ResetAppDataManager() {
    }

    public static ResetAppDataManager getInstance() {
        return SingletoneHelper.INSTANCE;
    }

    public void clear() {
        // Writes an empty string instead of removing the key; getResetAppCodeInfo reads that as no
        // info, so isEmpty becomes true.
        PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance()).edit()
                .putString(RESET_APP_CODE, "").apply();
    }

    public ResetAppCodeInfo generateAndSaveToken() {
        ResetAppCodeInfo resetAppCodeInfo = new ResetAppCodeInfo();

        // Each call replaces any earlier token; apply writes to disk asynchronously, but the
        // in-memory preferences see the value at once.
        PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance()).edit()
                .putString(RESET_APP_CODE, resetAppCodeInfo.toString()).apply();

        return resetAppCodeInfo;
    }

    public int getNumOfLeftAttempts() {
        return PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance())
                .getInt(APP_LEFT_ATTEMPTS, NO_ATTEMPTS);
    }

    @Nullable
    public ResetAppCodeInfo getResetAppCodeInfo() {
        String jsonStringResetInfo = PreferenceManager
                .getDefaultSharedPreferences(PrireRoApplication.getInstance())
                .getString(RESET_APP_CODE, "");

        if (!jsonStringResetInfo.isEmpty()) {
            // Relies on the ResetAppCodeInfo string constructor accepting what its toString
            // stored.
            return new ResetAppCodeInfo(jsonStringResetInfo);
        }
        return null;
    }

    public boolean isEmpty() {
        return getResetAppCodeInfo() == null;
    }

    public void resetLeftAttempts() {
        PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance()).edit()
                .putInt(APP_LEFT_ATTEMPTS, NO_ATTEMPTS).apply();
    }

    public void saveNumOfLeftAttempts(int leftAttempts) {
        PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance()).edit()
                .putInt(APP_LEFT_ATTEMPTS, leftAttempts).apply();
    }

    private static class SingletoneHelper {
        private static final ResetAppDataManager INSTANCE = new ResetAppDataManager();
    }
}
