/*
 * A system job service that hands each started job to the shared dispatcher and handles it inside
 * onStartJob.
 */
package com.prirero.android.services.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.google.common.base.Preconditions;

public class PrireRoJobService extends JobService {

    private JobDispatcherImpl jobDispatcher = JobDispatcherImpl.getInstance();

    @Override
    public boolean onStartJob(JobParameters params) {
        Preconditions.checkNotNull(params, "JobParameters are NULL!");
        jobDispatcher.dispatch(params);
        // Returning false tells the system the job is complete once this method returns, so no
        // work is left running for it.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Preconditions.checkNotNull(params, "JobParameters are NULL!");
        // Returning false asks the system not to reschedule a stopped job.
        return false;
    }
}
