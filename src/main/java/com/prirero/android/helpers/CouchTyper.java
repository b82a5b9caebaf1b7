/*
 * Converts loosely typed values into booleans, numbers, strings, lists and maps. Each conversion
 * has a nullable form that returns null on null or unconvertible input, and a form that takes a
 * default instead. Unconvertible values are logged as warnings rather than thrown. Integer
 * conversions go through the long parser, and the list and map helpers return the given object
 * itself when it already has the right type.
 */
package com.prirero.android.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirero.android.utils.PrireRoLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CouchTyper {
    protected final static String TAG = "CouchTyper";

    private CouchTyper() {
        // All methods are static
    }

    /**
     * Chooses whether toNullableMap and toMap log a value that is not a map or skip it silently.
     */
    public enum FAIL {
        LOG,
        SKIP
    }

    public static Boolean toBoolean(final Object object) {
        if (object == null) {
            return null;
        }
        else if (object instanceof Boolean) {
            return (Boolean) object;
        }
        else if (object instanceof String) {
            // Boolean.valueOf yields true only for the string true in any letter case, so text
            // such as yes or 1 gives false rather than null.
            return Boolean.valueOf((String) object);
        }

        // Numbers and other types are not interpreted; they are logged and yield null.
        PrireRoLog.w(TAG, "Can't convert raw object to Boolean : " + object);
        return null;
    }

    public static boolean toBoolean(final Object object, boolean defaultValue) {
        Boolean t = toBoolean(object);
        // Null input and unsupported types both give the default, while a string other than true
        // gives false, not the default.
        return t != null ? t : defaultValue;
    }

    public static Float toFloat(final Object object) {
        if (object == null) {
            return null;
        }
        try {
            return toFloatInner(object);
        }
        catch (NumberFormatException e) {
            PrireRoLog.w(TAG, "Can't convert raw object to Float : " + object, e);
        }
        return null;
    }

    public static float toFloat(final Object object, float defaultValue) {
        if (object == null) {
            return defaultValue;
        }
        try {
            return toFloatInner(object);
        }
        catch (NumberFormatException e) {
            PrireRoLog.w(TAG, "Can't convert raw object to float : " + object + "; use default value: " + defaultValue, e);
        }
        return defaultValue;
    }

    private static float toFloatInner(final Object object) throws NumberFormatException {
        if (object == null) {
            throw new NumberFormatException("Object to parse is null");
        }
        else if (object instanceof Number) {
            return ((Number) object).floatValue();
        }
        else if (object instanceof String) {
            // Strings are parsed with Float.parseFloat, so 1.5 gives 1.5f, while text like abc
            // throws NumberFormatException for the callers to catch.
            return Float.parseFloat((String) object);
        }

         throw new NumberFormatException("Raw object can't be converted to float: " + object);
    }

    public static Integer toInt(final Object object) {
        if (object == null) {
            return null;
        }
        try {
            // Goes through the long conversion and narrows it. A Number such as 3.9 truncates to
            // 3, and the string 3.9 fails Long.parseLong and gives null. Values outside int range
            // keep only their low 32 bits, so 4294967297 becomes 1.
            return (int) toLongInner(object);
        }
        catch (NumberFormatException e) {
            PrireRoLog.w(TAG, "Can't convert raw object to Integer : " + object, e);
        }
        return null;
    }

    public static int toInt(final Object object, int defaultValue) {
        if (object == null) {
            return defaultValue;
        }
        try {
            // Narrows the same way as toInt, but failures return defaultValue.
            return (int) toLongInner(object);
        }
        catch (NumberFormatException e) {
            PrireRoLog.w(TAG, "Can't convert raw object to int : " + object + "; use default value: " + defaultValue, e);
        }
        return defaultValue;
    }

    public static <T> List<T> toList(final Object t) {
        if (t == null) {
            return Collections.emptyList();
        }
        else if (t instanceof List) {
            //noinspection unchecked
            return (List<T>) t;
        }
        // A non-list value is wrapped in an immutable single-element list. An existing list is
        // returned as the same instance, without checking its element types.
        return Collections.singletonList((T) t);
    }

    public static <T> List<T> toListWithoutNulls(final Object t) {
        // Null input gives an empty list. Nulls inside the list are removed in place, or on a copy
        // when the list cannot be changed.
        return CollectionHelper.removeNulls(toList(t));
    }

    public static Long toLong(final Object object) {
        if (object == null) {
            return null;
        }
        try {
            return toLongInner(object);
        }
        catch (NumberFormatException e) {
            PrireRoLog.w(TAG, "Can't convert raw object to Long : " + object, e);
        }
        return null;
    }

    public static long toLong(final Object object, long defaultValue) {
        if (object == null) {
            return defaultValue;
        }
        try {
            return toLongInner(object);
        }
        catch (NumberFormatException e) {
            PrireRoLog.w(TAG, "Can't convert raw object to long : " + object + "; use default value: " + defaultValue, e);
        }
        return defaultValue;
    }

    private static long toLongInner(final Object object) throws NumberFormatException {
        if (object == null) {
            throw new NumberFormatException("Object to parse is null");
        }
        else if (object instanceof Number) {
            return ((Number) object).longValue();
        }
        else if (object instanceof String) {
            return Long.parseLong((String) object);
        }
        throw new NumberFormatException("Raw object can't be converted to long: " + object);
    }

    @NonNull
    public static <K, V> Map<K, V> toMap(final Object object) {
        @Nullable Map<K, V> nullableMap = toNullableMap(object);
        // Callers always get a map: null input and non-map input both become an immutable empty
        // map.
        return nullableMap == null ? Collections.emptyMap() : nullableMap;
    }
    public static <K, V> Map<K, V> toMap(final Object object, FAIL fail) {
        @Nullable Map<K, V> nullableMap = toNullableMap(object, fail);
        return nullableMap == null ? Collections.emptyMap() : nullableMap;
    }

    @Nullable
    public static <K, V> Map<K, V> toNullableMap(final Object object) {
        return toNullableMap(object, FAIL.LOG);
    }

    @Nullable
    public static <K, V> Map<K, V> toNullableMap(final Object object, FAIL fail) {
        if (object == null) {
            return null;
        }
        // The cast is checked against Map only, so a String or List raises ClassCastException
        // here, while the key and value types are never checked.
        try {
            //noinspection unchecked
            return (Map<K, V>) object;
        }
        catch (ClassCastException e) {
            if (fail == FAIL.LOG) {
                PrireRoLog.w(TAG, "Can't convert raw object to Map : " + object, e);
            }
        }
        return null;
    }

    /**
     * An empty list yields null and a non-empty list yields its first element. Any other value,
     * including null, is returned as is.
     */
    public static <T> T toSingleElement(Object t) {
        //noinspection unchecked
        if (t instanceof List && ((List<T>) t).isEmpty()) {
            return null;
        }
        //noinspection unchecked
        return t instanceof List ? ((List<T>) t).get(0) : (T) t;
    }

    public static String toString(final Object st) {
        if (st == null) {
            return "";
        }
        return st.toString();
    }

    public static String toString(final Object st, final String defaultValue) {
        if (st == null) {
            // Null gives defaultValue; anything else uses its own toString.
            return defaultValue;
        }
        return st.toString();
    }
}
