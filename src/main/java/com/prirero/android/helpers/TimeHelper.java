/*
 * Reads wall-clock time and runs a stopwatch keyed by labels. saveTimeLabel records
 * SystemClock.elapsedRealtime for a label, and removeTimeLabel returns the elapsed milliseconds
 * and clears that label. The label map is static, so every caller shares it.
 */
package com.prirero.android.helpers;

import android.os.SystemClock;

import java.util.HashMap;

public final class TimeHelper {

    private static HashMap<String, Long> ticMap = new HashMap<String, Long>();

    private TimeHelper() {}

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    public static long getSystemTimeInMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Returns -1 for a label that was never saved and 0 if the clock did not advance. For example,
     * a label saved at 5000 and removed at 5750 gives 750.
     */
    public static long removeTimeLabel(String label) {
        if (ticMap.containsKey(label)) {
            long currentTimer = SystemClock.elapsedRealtime();
            long prevTimer = ticMap.remove(label);
            if (currentTimer > prevTimer) {
                return currentTimer - prevTimer;
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }

    public static void saveTimeLabel(String label) {
        if (!(label == null || label.isEmpty())) {
            // A label that is already running keeps its first start time; null and empty labels
            // are ignored.
            if (!ticMap.containsKey(label)) {
                ticMap.put(label, SystemClock.elapsedRealtime());
            }
        }
    }
}
