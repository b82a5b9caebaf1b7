// Stand-in for the PDF SDK's PdfValue, which is not served: only the members the tree calls.
package com.pspdfkit.document;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One PDF object value: a string, number, boolean, array, dictionary or the null object. */
public class PdfValue {

    public enum PdfValueType {
        STRING, DOUBLE, BOOLEAN, INTEGER, ARRAY, DICTIONARY, NULLOBJ
    }

    @NonNull private final PdfValueType type;
    @Nullable private final Object value;

    /** The PDF null object. */
    public PdfValue() {
        this.type = PdfValueType.NULLOBJ;
        this.value = null;
    }

    public PdfValue(@NonNull String value) {
        this.type = PdfValueType.STRING;
        this.value = value;
    }

    public PdfValue(long value) {
        this.type = PdfValueType.INTEGER;
        this.value = value;
    }

    public PdfValue(double value) {
        this.type = PdfValueType.DOUBLE;
        this.value = value;
    }

    public PdfValue(boolean value) {
        this.type = PdfValueType.BOOLEAN;
        this.value = value;
    }

    public PdfValue(@NonNull List<PdfValue> value) {
        this.type = PdfValueType.ARRAY;
        this.value = Collections.unmodifiableList(new ArrayList<>(value));
    }

    public PdfValue(@NonNull Map<String, PdfValue> value) {
        this.type = PdfValueType.DICTIONARY;
        this.value = Collections.unmodifiableMap(new HashMap<>(value));
    }

    @NonNull
    public PdfValueType getType() {
        return type;
    }

    /** The string, or null when the value is not a string. */
    public String getString() {
        return type == PdfValueType.STRING ? (String) value : null;
    }

    public long getLong() {
        if (type == PdfValueType.INTEGER) return (Long) value;
        if (type == PdfValueType.DOUBLE) return (long) (double) (Double) value;
        return 0L;
    }

    public double getDouble() {
        if (type == PdfValueType.DOUBLE) return (Double) value;
        if (type == PdfValueType.INTEGER) return (double) (long) (Long) value;
        return 0.0;
    }

    public boolean getBoolean() {
        return type == PdfValueType.BOOLEAN && (Boolean) value;
    }

    /** The elements, or null when the value is not an array. */
    @SuppressWarnings("unchecked")
    public List<PdfValue> getArray() {
        return type == PdfValueType.ARRAY ? (List<PdfValue>) value : null;
    }

    /** The entries, or null when the value is not a dictionary. */
    @SuppressWarnings("unchecked")
    public Map<String, PdfValue> getDictionary() {
        return type == PdfValueType.DICTIONARY ? (Map<String, PdfValue>) value : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PdfValue)) return false;
        PdfValue other = (PdfValue) o;
        return type == other.type && (value == null ? other.value == null : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        return 31 * type.hashCode() + (value != null ? value.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "PdfValue{" + type + ": " + value + "}";
    }
}
