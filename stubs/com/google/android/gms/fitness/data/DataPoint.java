// A stand-in for Google Fit (play-services-fitness), which is not served: a device with no
// fitness data. Recording subscriptions succeed and history reads return no buckets and no points.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;

/** One reading of a data source: a value for each field of its data type. */
public final class DataPoint {
    private final DataSource dataSource;
    private final DataSource originalDataSource;
    private final Map<String, Value> values = new HashMap<>();

    public DataPoint(DataSource dataSource, DataSource originalDataSource) {
        this.dataSource = dataSource;
        this.originalDataSource = originalDataSource != null ? originalDataSource : dataSource;
        for (Field field : dataSource.getDataType().getFields()) {
            values.put(field.getName(), new Value(field.getFormat()));
        }
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /** The source the point was first recorded by, before any aggregation. */
    public DataSource getOriginalDataSource() {
        return originalDataSource;
    }

    public Value getValue(Field field) {
        Value value = values.get(field.getName());
        if (value == null) {
            throw new IllegalArgumentException(field + " is not a field of " + getDataType());
        }
        return value;
    }
}
