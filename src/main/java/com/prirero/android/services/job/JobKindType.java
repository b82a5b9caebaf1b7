/*
 * Maps the integer stored with a job to its kind.
 */
package com.prirero.android.services.job;

public enum JobKindType {
    NOTIFICATION(1),
    UNKNOWN(-1);

    private int type;

    JobKindType(int type) {
        this.type = type;
    }

    /**
     * Scans every constant in turn; an unmatched value such as 0 or 7 gives UNKNOWN, as does -1
     * itself.
     */
    public static JobKindType fromInt(int type) {
        for (JobKindType answerType : JobKindType.values()) {
            if (answerType.getValue() == type) {
                return answerType;
            }
        }
        return UNKNOWN;
    }

    public int getValue() {
        return type;
    }
}
