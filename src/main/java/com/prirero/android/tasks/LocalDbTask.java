/*
 * Base for back-end tasks that work on the local database. On a service error it calls
 * disableLogging before the parent handler, then logs a warning and reports the exception as
 * handled. LocalDbException carries the same code, message key and optional cause as
 * BackEndException, so callers can tell local failures apart.
 */
package com.prirero.android.tasks;

import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.PrireRoLog;

public abstract class LocalDbTask<Params, Progress, Result> extends BackEndTask<Params, Progress, Result> {

    protected static final String TAG = LocalDbTask.class.getSimpleName();

    @Override
    protected void onServiceError(BackEndTask.BackEndException e) {
        disableLogging();
        super.onServiceError(e);
        PrireRoLog.w(TAG, "An error at communicating to Local Couch Base: ", e);
        ReportingUtils.logHandledException(e);
    }

    public static class LocalDbException extends BackEndException {

        private static final long serialVersionUID = -1845632180301465673L;

        public LocalDbException(int errorCode, String userMessage, Throwable e) {
            super(errorCode, userMessage, e);
        }

        public LocalDbException(int errorCode, String userMessage) {
            super(errorCode, userMessage);
        }
    }
}
