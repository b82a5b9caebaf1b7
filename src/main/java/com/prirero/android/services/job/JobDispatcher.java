/*
 * Routes a started system job to the code that handles it.
 */
package com.prirero.android.services.job;

import android.app.job.JobParameters;

import androidx.annotation.NonNull;

public interface JobDispatcher {
    void dispatch(@NonNull JobParameters params);
}
