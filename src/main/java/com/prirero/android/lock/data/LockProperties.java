/*
 * Lock screen settings built from a map of raw values; the presenter reads the attempt limit and
 * the fingerprint permission from it.
 */
package com.prirero.android.lock.data;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.utils.PrireRoLog;

import java.util.Map;

public class LockProperties {

    @JsonProperty(value = "enabled")
    private boolean lockEnabled;

    @JsonProperty(value = "lock_type")
    private String lockType;

    @JsonProperty(value = "title")
    private String lockTitle;

    @JsonProperty(value = "subtitle")
    private String lockSubtitle;

    @JsonProperty(value = "min_length")
    private int minLength;

    @JsonProperty(value = "max_failed_attempts")
    private int maxFailedAttempts;

    @JsonProperty(value = "expiration_time")
    private int expirationTime;

    @JsonProperty(value = "fingerprint")
    private boolean isFingerprintAllowed;

    /**
     * As a JsonCreator taking a Map, it receives the whole JSON object from Jackson. Each boolean
     * and int field is unboxed from the map, so a missing key for one of them throws
     * NullPointerException; it is logged and lockEnabled is set false. Fields read before that key
     * keep their values and the rest keep their defaults. Missing string keys just give null. A
     * null map leaves every field at false, 0 or null.
     */
    @JsonCreator
    public LockProperties(@Nullable Map<String, Object> data) {

        if (data != null) {

            try {

                lockEnabled = (boolean) data.get("enabled");
                lockType = (String) data.get("lock_type");
                lockTitle = (String) data.get("title");
                lockSubtitle = (String) data.get("subtitle");
                minLength = (int) data.get("min_length");
                maxFailedAttempts = (int) data.get("max_failed_attempts");
                expirationTime = (int) data.get("expiration_time");
                isFingerprintAllowed = (boolean) data.get("fingerprint");
            } catch (NullPointerException e) {

                PrireRoLog.e(LockProperties.class.getSimpleName(), e.toString());

                lockEnabled = false;
            }
        }
    }

    public int getExpirationTime() {

        return expirationTime;
    }

    public String getLockSubtitle() {

        return lockSubtitle;
    }

    public String getLockTitle() {

        return lockTitle;
    }

    public String getLockType() {

        return lockType;
    }

    public int getMaxFailedAttempts() {

        // When no attempt count is saved, the presenter starts from this value; 0 starts recovery
        // mails at once on loadUserDocument.
        return maxFailedAttempts;
    }

    public int getMinLength() {

        return minLength;
    }

    public boolean isFingerprintAllowed() {

        return isFingerprintAllowed;
    }

    public boolean isLockEnabled() {

        return lockEnabled;
    }
}
