/*
 * A single shared dispatcher reads the job kind from the job's extras and passes notification jobs
 * on to NotificationDispatcher; jobs of unknown kind are ignored.
 */
package com.prirero.android.services.job;

import android.app.job.JobParameters;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.prirero.android.notification.NotificationDispatcher;

public class JobDispatcherImpl implements JobDispatcher {

    public static final String JOB_KIND = "JOB_KIND";

    private JobDispatcherImpl() {
    }

    public static JobDispatcherImpl getInstance() {
        return JobDispatcherImpl.SingletonHelper.INSTANCE;
    }

    @Override
    public void dispatch(@NonNull JobParameters params) {
        Preconditions.checkNotNull(params, "JobParameters are NULL!");

        // getInt returns 0 when JOB_KIND is missing, and fromInt maps 0 to UNKNOWN, so such a job
        // is dropped.
        int kindOfJobId = params.getExtras().getInt(JOB_KIND);
        final JobKindType jobKind = JobKindType.fromInt(kindOfJobId);
        switch (jobKind) {
            case NOTIFICATION:
                NotificationDispatcher.getInstance().dispatch(params);
                break;
            case UNKNOWN:
                break;
        }
    }

    /**
     * Holder class: INSTANCE is built by JVM class initialization the first time getInstance
     * touches it.
     */
    private static class SingletonHelper {
        private static final JobDispatcherImpl INSTANCE = new JobDispatcherImpl();
    }
}
