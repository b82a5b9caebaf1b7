/*
 * Holds the lock code and the fingerprint preference, mapped by Jackson to the JSON keys "code"
 * and "fingerprint". The presenter compares the code with entered input and writes the preference
 * back through the repository.
 */
package com.prirero.android.lock.data;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.io.Serializable;

// Password(pin or code) and boolean value stored in this class
public class LockData implements Serializable {

    @JsonProperty(value = "code")
    private String lockPassword;

    @JsonProperty(value = "fingerprint")
    private boolean useFingerprint;

    /**
     * Used by Jackson, which fills the fields afterwards; lockPassword stays null until it is set
     * or deserialized.
     */
    public LockData() {
    }

    @NonNull
    public String getLockPassword() {
        return lockPassword;
    }

    /**
     * Example: code "1234" with fingerprint on gives "1234;true".
     */
    public String getStringRepresentation() {

        return lockPassword + ";" + useFingerprint;
    }

    public void setLockPassword(@NonNull String lockPassword) {
        this.lockPassword = Preconditions.checkNotNull(lockPassword, "lockPassword cannot be NULL!");
    }

    public void setUseFingerprint(@NonNull boolean useFingerprint) {
        this.useFingerprint = Preconditions.checkNotNull(useFingerprint, "UseFingerprint cannot be NULL!");
    }

    @NonNull
    public boolean useFingerprint() {

        return useFingerprint;
    }

    public LockData(@NonNull String lockPassword, @NonNull boolean useFingerprint) {

        this.lockPassword = Preconditions.checkNotNull(lockPassword, "lockPassword cannot be NULL!");
        this.useFingerprint = Preconditions.checkNotNull(useFingerprint, "useFingerprint cannot be NULL!");
    }

    /**
     * useFingerprint keeps its default of false.
     */
    public LockData(@NonNull String lockPassword) {

        this.lockPassword = Preconditions.checkNotNull(lockPassword, "lockPassword cannot be NULL!");
    }
}
