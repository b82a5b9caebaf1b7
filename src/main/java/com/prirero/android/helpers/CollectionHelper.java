/*
 * Static helpers for maps and collections: a recursive merge that folds one map into another, and
 * null-to-empty substitutions. It also provides null removal that works in place when the
 * collection allows it and on a copy otherwise.
 */
package com.prirero.android.helpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public final class CollectionHelper {

    private CollectionHelper() {
        // All methods are static
    }

    /**
     * Merges right into left in place. Nested maps present on both sides are merged recursively
     * and lists on both sides are combined by merge. Any other clash, including a null or
     * mismatched left value, takes right's value.
     */
    public static void deepMerge(Map<String, Object> left, Map<String, Object> right) {
        for (String key : right.keySet()) {
            Object value = right.get(key);
            if (left.containsKey(key)) {
                Object leftValue = left.get(key);
                if ((leftValue instanceof Map) && (value instanceof Map)) {
                    //noinspection unchecked
                    deepMerge((Map) leftValue, (Map) value);
                } else if ((leftValue instanceof List) && (value instanceof List)) {
                    //noinspection unchecked
                    List merged = merge((List) leftValue, (List) value);
                    // Put back explicitly, although merge returns the same left list it extended.
                    left.put(key, merged);
                } else {
                    // default overwrites
                    left.put(key, value);
                }
            } else {
                left.put(key, value);
            }

        }
    }

    //noinspection unchecked
    private static List merge(List left, List right) {
        // appends the elements of right that left does not contain yet
        right.removeAll(left);
        // right is itself changed by removeAll. For example, left [a, b] and right [b, c] leave
        // right as [c] and left as [a, b, c]. Duplicates within right that left lacks are all
        // appended.
        left.addAll(right);
        return left;
    }

    public static <T> List<T> nullToEmpty(@Nullable List<T> list) {
        if (list == null) {
            list = Collections.emptyList();
        }
        return list;
    }

    private static <T, C extends Collection<T>> C removeNullInner(C collection) {
        // The contains check means removeAll runs only when a null is present.
        if (collection.contains(null)) {
            collection.removeAll(Collections.singleton(null));
        }
        return collection;
    }

    public static <T> List<T> removeNulls(List<T> list) {
        if (list == null) {
            return Collections.emptyList();
        }
        try {
            return removeNullInner(list);
        }
        catch (UnsupportedOperationException e) {
            // Only reached when a null was found in a collection that refuses removal, such as an
            // unmodifiable list. The copy is cleaned and returned instead of the original.
            return removeNullInner(new ArrayList<>(list));
        }
    }

    public static <T> Collection<T> nullToEmpty(@Nullable Collection<T> list) {
        if (list == null) {
            list = Collections.emptyList();
        }
        return list;
    }

    public static <K, V> Map<K, V> nullToEmpty(@Nullable Map<K, V> list) {
        if (list == null) {
            list = Collections.emptyMap();
        }
        return list;
    }


    public static <T> Collection<T> removeNulls(Collection<T> collection) {
        if (collection == null) {
            return Collections.emptyList();
        }
        try {
            return removeNullInner(collection);
        }
        catch (UnsupportedOperationException e) {
            return removeNullInner(new ArrayList<>(collection));
        }
    }

    public static Object[] toArray(Object... args) {
        return args;
    }
}
