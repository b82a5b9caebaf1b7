// Stand-in for the PDF SDK's PointListJson, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** Number lists (biometric samples) to JSON arrays and back. */
public final class PointListJson {
    private PointListJson() {
    }

    @Nullable
    public static JSONArray toJsonArray(@Nullable List<? extends Number> values) throws JSONException {
        if (values == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (Number value : values) {
            if (value instanceof Float || value instanceof Double) {
                array.put(value.doubleValue());
            } else {
                array.put(value.longValue());
            }
        }
        return array;
    }

    /** The array's values as longs (time stamps). */
    @Nullable
    public static List<Long> fromJsonArray(@Nullable JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<Long> values = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            values.add(array.getLong(i));
        }
        return values;
    }
}
