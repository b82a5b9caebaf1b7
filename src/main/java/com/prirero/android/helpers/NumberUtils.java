/*
 * Static helpers that narrow a Long to an int and compare two ints.
 */
package com.prirero.android.helpers;

public class NumberUtils {

    private NumberUtils() {
    }

    public static Integer longIdToIntId(Long longValue) {
        if (longValue == null) {
            return null;
        } else {
            Long value = longValue;
            // Trailing decimal digits are dropped until the value fits, so 12345678901 becomes
            // 1234567890; a null input returns null.
            while (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) {
                value /= 10;
            }
            return value.intValue();
        }
    }

    public static int compare(int left, int right) {
        return left < right ? -1 : left == right ? 0 : 1;
    }

}
