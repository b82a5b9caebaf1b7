// A stand-in for Google Fit (play-services-fitness), which is not served: a device with no
// fitness data. Recording subscriptions succeed and history reads return no buckets and no points.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Reads of the recorded fitness history. */
public class HistoryClient {

    HistoryClient() {
    }

    /** The recorded data for {@code request}: none on this device, so no buckets and no data sets. */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        return Tasks.forResult(new DataReadResponse(null, null));
    }
}
