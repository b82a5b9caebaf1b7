/*
 * Maps stored gravity strings to Android text gravity constants. fromDbStrig checks each constant
 * in turn and falls back to UNDEFINED, whose gravity is Gravity.NO_GRAVITY, so unknown text gives
 * no gravity instead of an exception.
 */
package com.prirero.android.models.enums;

import android.view.Gravity;

public enum TextGravity {

    LEFT("left", Gravity.LEFT),
    CENTER("center", Gravity.CENTER),
    RIGHT("right", Gravity.RIGHT),
    UNDEFINED("", Gravity.NO_GRAVITY);

    final String dbString;
    final int gravity;

    TextGravity(String dbString, int gravity) {
        this.dbString = dbString;
        this.gravity = gravity;
    }

    /**
     * A null argument matches nothing and also returns UNDEFINED, because equals on the constants'
     * strings returns false for null.
     */
    public static TextGravity fromDbStrig(String textDq) {
        for (TextGravity gravity : values()) {
            if (gravity.getDbString().equals(textDq)) {
                return gravity;
            }
        }
        return UNDEFINED;
    }

    public String getDbString() {
        return dbString;
    }

    public int getGravity() {
        return gravity;
    }
}
