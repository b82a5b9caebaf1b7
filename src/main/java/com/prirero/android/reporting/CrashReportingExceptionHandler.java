/*
 * Sends each uncaught exception to the crash reporter, then passes it on to the default handler
 * that was in place when this object was constructed.
 */
package com.prirero.android.reporting;

public class CrashReportingExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultUEH;

    public CrashReportingExceptionHandler() {
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        ReportingUtils.reportAppCrash(e);
        defaultUEH.uncaughtException(t, e);
    }
}
