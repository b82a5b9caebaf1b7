/*
 * Sets the base decorator's pre-execute hook to a not-null check on the wrapped callable and its
 * error hook to logging plus reporting; no post-execute hook is set. On failure, a
 * TopLevelAppScriptCallException is unwrapped into its cause, script name and params. These are
 * logged through Timber with the executor's debug info and then passed to the subclass's report
 * method. The two helper methods pass errors to the application's Android reporter or app-scripts
 * reporter.
 */
package com.prirero.android.appscripts.core.utils;

import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;

import java.util.Map;
import java.util.concurrent.Callable;

import timber.log.Timber;

/**
 * Callable-decorator performing logging for JS-related callable.
 */
public abstract class LoggingCallableDecorator<V> extends CallableDecorator<V> {

    protected static final String TAG = LoggingCallableDecorator.class.getSimpleName();

    public LoggingCallableDecorator(Callable<V> decoratedCallable) {
        super(decoratedCallable);

        // The hooks are assigned after super because a method reference bound to this cannot be
        // passed in the super() call.
        preExecuteCallBack = this::verifyNotNullRunnable;
        onErrorCallBack = this::logAndReport;
    }

    protected Callable<V> getJsRelatedCallable() {
        return decoratedCallable;
    }

    protected abstract void report(Throwable exception, String scriptName, Map<String, Object> scriptParams);

    protected void verifyNotNullRunnable() {
        // This runs as the pre-execute hook, so a null callable fails with Guava's VerifyException
        // before any call is attempted.
        Verify.verifyNotNull(this.getJsRelatedCallable(), "jsRelatedRunnable is NULL");
    }

    protected void logAndReport(Throwable throwable) {
        Map<String, Object> scriptParams = null;
        String scriptName = null;

        // Any other throwable is logged and reported as it is, with a null script name and null
        // params.
        if (throwable instanceof SentryAppScriptsReporter.TopLevelAppScriptCallException) {
            SentryAppScriptsReporter.TopLevelAppScriptCallException topLevelThrowable = (SentryAppScriptsReporter.TopLevelAppScriptCallException) throwable;
            throwable = topLevelThrowable.getCause();
            scriptName = topLevelThrowable.getJsScriptName();
            scriptParams = topLevelThrowable.getScriptParams();

        }
        log(throwable, scriptName);
        report(throwable, scriptName, scriptParams);
    }

    protected void reportToAndroidProject(final Throwable thr, final Exception ex) {
        PrireRoApplication.getInstance().getAndroidReporter().reportJsRelatedException(thr, ex);
    }

    protected void reportToJsProject(final SentryAppScriptsReporter.JsErrorInfo jsErrorInfo) {
        PrireRoApplication.getInstance().getAppScriptsReporter().reportAppScriptError(jsErrorInfo);
    }

    private void log(final Throwable ex, final String scriptName) {
        Timber.e(ex, "Error at running JS : " + scriptName + "," + AsExecutors.getAsExecutor().getDebugInfo());
    }
}
