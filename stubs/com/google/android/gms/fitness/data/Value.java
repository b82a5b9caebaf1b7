// A stand-in for Google Fit (play-services-fitness), which is not served: a device with no
// fitness data. Recording subscriptions succeed and history reads return no buckets and no points.
package com.google.android.gms.fitness.data;

/** The value of one field of a data point. */
public final class Value {
    private final int format;
    private float value;

    public Value(int format) {
        this.format = format;
    }

    public int getFormat() {
        return format;
    }

    /**
     * Unchecked; Google Fit throws unless int format.
     */
    public int asInt() {
        return (int) value;
    }

    public float asFloat() {
        return value;
    }

    public void setInt(int value) {
        this.value = value;
    }

    public void setFloat(float value) {
        this.value = value;
    }
}
