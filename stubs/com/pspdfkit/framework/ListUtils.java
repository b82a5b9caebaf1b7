// Stand-in for the PDF SDK's ListUtils, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** List and map helpers. */
public final class ListUtils {
    private ListUtils() {
    }

    /** A key and value, to build maps with mapOf. */
    public static final class Entry<K, V> {
        final K key;
        final V value;

        private Entry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @NonNull
        public static <K, V> Entry<K, V> of(K key, V value) {
            return new Entry<>(key, value);
        }
    }

    /** An unmodifiable map of the entries. */
    @NonNull
    @SafeVarargs
    public static <K, V> Map<K, V> mapOf(@NonNull Entry<K, V>... entries) {
        Map<K, V> map = new HashMap<>(entries.length);
        for (Entry<K, V> entry : entries) {
            map.put(entry.key, entry.value);
        }
        return Collections.unmodifiableMap(map);
    }

    @Nullable
    public static <T> List<T> copyList(@Nullable List<T> list) {
        return list == null ? null : new ArrayList<>(list);
    }

    /** Deep copy of point lines (the points are copied too). */
    @NonNull
    public static List<List<PointF>> copyLines(@NonNull List<List<PointF>> lines) {
        List<List<PointF>> copy = new ArrayList<>(lines.size());
        for (List<PointF> line : lines) {
            List<PointF> lineCopy = new ArrayList<>(line.size());
            for (PointF point : line) {
                lineCopy.add(new PointF(point.x, point.y));
            }
            copy.add(lineCopy);
        }
        return copy;
    }

    @Nullable
    public static float[] toFloatArray(@Nullable List<Float> list) {
        if (list == null) {
            return null;
        }
        float[] array = new float[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
