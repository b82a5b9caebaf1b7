/*
 * Maps a lock type string to an enum constant, with UNKNOWN as the fallback.
 */
package com.prirero.android.lock.data;

public enum LockType {

    PASSWORD("password"),
    PIN("pin"),
    UNKNOWN("unknown");

    private String type;

    LockType(String type) {

        this.type = type;
    }

    /**
     * The match is exact and case-sensitive, so "PIN" gives UNKNOWN. A null argument also gives
     * UNKNOWN, since equals is called on the constant's string.
     */
    public static LockType fromString(String type) {

        for (LockType lockType : values()) {

            if (lockType.type.equals(type)) {

                return lockType;
            }
        }

        return LockType.UNKNOWN;
    }
}
