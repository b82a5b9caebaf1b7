// A stand-in for Google Fit (play-services-fitness), which is not served: a device with no
// fitness data. Recording subscriptions succeed and history reads return no buckets and no points.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A kind of fitness data and the fields each of its points holds. */
public final class DataType {
    private static final String SCOPE_ACTIVITY = "https://www.googleapis.com/auth/fitness.activity";
    private static final String SCOPE_LOCATION = "https://www.googleapis.com/auth/fitness.location";

    public static final DataType TYPE_STEP_COUNT_DELTA =
            new DataType("com.google.step_count.delta", SCOPE_ACTIVITY, Field.FIELD_STEPS);
    public static final DataType TYPE_DISTANCE_DELTA =
            new DataType("com.google.distance.delta", SCOPE_LOCATION, Field.FIELD_DISTANCE);
    public static final DataType TYPE_DISTANCE_CUMULATIVE =
            new DataType("com.google.distance.cumulative", SCOPE_LOCATION, Field.FIELD_DISTANCE);
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;
    public static final DataType AGGREGATE_DISTANCE_DELTA = TYPE_DISTANCE_DELTA;

    private final String name;
    private final String scope;
    private final List<Field> fields;

    public DataType(String name, String scope, Field... fields) {
        this.name = name;
        this.scope = scope;
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    /** The OAuth scope that reads ({@code write} false) or writes this data. */
    public String getScope(boolean write) {
        return scope + (write ? ".write" : ".read");
    }

    @Override
    public String toString() {
        return name;
    }
}
