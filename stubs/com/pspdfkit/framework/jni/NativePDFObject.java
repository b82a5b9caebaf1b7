// Stand-in for the PDF SDK's NativePDFObject, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

/** A PDF object value (string, number, boolean, array or dictionary), kept in memory. */
public final class NativePDFObject {
    /** The kinds of PDF object. */
    public enum Type {
        NAME,
        STRING,
        INTEGER,
        DOUBLE,
        BOOLEAN,
        ARRAY,
        DICTIONARY
    }

    @NonNull private final Type type;
    @Nullable private final Object value;

    private NativePDFObject(@NonNull Type type, @Nullable Object value) {
        this.type = type;
        this.value = value;
    }

    @NonNull
    public static NativePDFObject createString(@Nullable String value) {
        return new NativePDFObject(Type.STRING, value);
    }

    @NonNull
    public static NativePDFObject createDouble(double value) {
        return new NativePDFObject(Type.DOUBLE, value);
    }

    @NonNull
    public static NativePDFObject createBool(boolean value) {
        return new NativePDFObject(Type.BOOLEAN, value);
    }

    @NonNull
    public static NativePDFObject createInteger(long value) {
        return new NativePDFObject(Type.INTEGER, value);
    }

    @NonNull
    public static NativePDFObject createArray(@NonNull ArrayList<NativePDFObject> value) {
        return new NativePDFObject(Type.ARRAY, new ArrayList<>(value));
    }

    @NonNull
    public static NativePDFObject createDictionary(@NonNull HashMap<String, NativePDFObject> value) {
        return new NativePDFObject(Type.DICTIONARY, new HashMap<>(value));
    }

    @NonNull
    public Type type() {
        return type;
    }

    @Nullable
    public String stringValue() {
        return value instanceof String ? (String) value : null;
    }

    public long integerValue() {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public double doubleValue() {
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
    }

    public boolean booleanValue() {
        return value instanceof Boolean && (Boolean) value;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public ArrayList<NativePDFObject> arrayValue() {
        return type == Type.ARRAY ? (ArrayList<NativePDFObject>) value : null;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public HashMap<String, NativePDFObject> dictionaryValue() {
        return type == Type.DICTIONARY ? (HashMap<String, NativePDFObject>) value : null;
    }
}
