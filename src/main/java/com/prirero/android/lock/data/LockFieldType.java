/*
 * Maps integer codes to kinds of lock input field, with UNKNOWN as the fallback.
 */
package com.prirero.android.lock.data;

public enum LockFieldType {

    PASSWORD(0),
    CONFIRM_PASSWORD(1),
    OLD_PASSWORD(2),
    UNKNOWN(-1);

    private int type;

    LockFieldType(int type) {

        this.type = type;
    }

    /**
     * Linear scan over values(); an unmatched code such as 5 returns UNKNOWN, and so does -1.
     */
    public static LockFieldType fromInt(int type) {

        for (LockFieldType lockFieldType : values()) {

            if (lockFieldType.type == type) {

                return lockFieldType;
            }
        }

        return LockFieldType.UNKNOWN;
    }
}
