package com.prirero.android.models;

import androidx.annotation.NonNull;

/**
 * An enumeration of the different replication stream types
 */
public enum ReplStreamType {
    GLOBAL("globaldownstream"),
    PERSONAL("personaldownstream"),
    UPSTREAM("upstream"),
    ON_DEMAND("ondemand"),
    SYNCSTREAM("syncstream"),
    /**
     * The empty id means that an empty string input also resolves to UNKNOWN.
     */
    UNKNOWN("");

    public final String id;

    /**
     * Initialise an Enum entry
     *
     * @param id String representation of each entry
     */
    ReplStreamType(String id) {
        this.id = id;
    }


    /**
     * Get Enum entry back from a string
     *
     * @param id ReplStreamType as a string
     * @return enum entry or ReplStreamType.UNKNOWN if not matched
     */
    @NonNull
    public static ReplStreamType from(String id) {
        // Exact, case-sensitive match. A null id matches nothing and yields UNKNOWN.
        for (ReplStreamType type : ReplStreamType.values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
