/*
 * Adds Java Serializable to the androidx ArrayMap and pins a fixed serial version UID.
 */
package com.prirero.android.patched;

import java.io.Serializable;

@SuppressWarnings("unused")
public class ArrayMap<K, V> extends androidx.collection.ArrayMap<K, V> implements Serializable {

    private static final long serialVersionUID = 3592750314939585933L;
}
