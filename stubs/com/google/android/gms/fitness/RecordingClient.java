// A stand-in for Google Fit (play-services-fitness), which is not served: a device with no
// fitness data. Recording subscriptions succeed and history reads return no buckets and no points.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Background recording of fitness data. */
public class RecordingClient {

    RecordingClient() {
    }

    /** Starts recording {@code dataType}; on this device it records nothing, and succeeds. */
    public Task<Void> subscribe(DataType dataType) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> unsubscribe(DataType dataType) {
        return Tasks.forResult(Boolean.TRUE);
    }
}
