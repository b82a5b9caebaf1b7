// A stand-in for Google Fit (play-services-fitness), which is not served: a device with no
// fitness data. Recording subscriptions succeed and history reads return no buckets and no points.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A history read: which data to aggregate, over which time range, in which buckets. */
public final class DataReadRequest {
    private final List<Object> aggregatedInputs;
    private final List<DataType> aggregatedOutputs;
    private final long bucketDurationMillis;
    private final long startTimeMillis;
    private final long endTimeMillis;

    private DataReadRequest(Builder builder) {
        aggregatedInputs = Collections.unmodifiableList(new ArrayList<>(builder.aggregatedInputs));
        aggregatedOutputs = Collections.unmodifiableList(new ArrayList<>(builder.aggregatedOutputs));
        bucketDurationMillis = builder.bucketDurationMillis;
        startTimeMillis = builder.startTimeMillis;
        endTimeMillis = builder.endTimeMillis;
    }

    /** The aggregated inputs: each a DataSource or a DataType. */
    public List<Object> getAggregatedInputs() {
        return aggregatedInputs;
    }

    public List<DataType> getAggregatedOutputs() {
        return aggregatedOutputs;
    }

    public long getBucketDuration(TimeUnit unit) {
        return unit.convert(bucketDurationMillis, TimeUnit.MILLISECONDS);
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startTimeMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endTimeMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private final List<Object> aggregatedInputs = new ArrayList<>();
        private final List<DataType> aggregatedOutputs = new ArrayList<>();
        private long bucketDurationMillis;
        private long startTimeMillis;
        private long endTimeMillis;

        public Builder aggregate(DataSource source, DataType outputType) {
            aggregatedInputs.add(source);
            aggregatedOutputs.add(outputType);
            return this;
        }

        public Builder aggregate(DataType inputType, DataType outputType) {
            aggregatedInputs.add(inputType);
            aggregatedOutputs.add(outputType);
            return this;
        }

        /**
         * Any duration is kept here, including zero or a negative value; the library rejects a
         * duration that is not positive with IllegalArgumentException.
         */
        public Builder bucketByTime(int duration, TimeUnit unit) {
            bucketDurationMillis = unit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startTimeMillis = unit.toMillis(start);
            endTimeMillis = unit.toMillis(end);
            return this;
        }

        /**
         * This build makes no checks, so a request with no inputs or no valid time range still
         * builds; the library's build throws IllegalStateException in either case.
         */
        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
