/*
 * Sends the failure of a decorated callable to one of two reports. A Rhino script error goes to
 * the JavaScript report with its message, script stack trace, script name and parameters
 * serialised to JSON. Any other throwable goes to the Android report, after a Rhino
 * WrappedException is unwrapped to the throwable it carries.
 */
package com.prirero.android.appscripts.rhino.utils;

import com.prirero.android.appscripts.core.utils.LoggingCallableDecorator;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;

import java.util.Map;
import java.util.concurrent.Callable;

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.WrappedException;

import ro.isdc.wro.extensions.script.RhinoUtils;

public class RhinoLoggingCallableDecorator<V> extends LoggingCallableDecorator<V> {
    public RhinoLoggingCallableDecorator(Callable<V> decoratedCallable) {
        super(decoratedCallable);
    }

    @Override
    protected void report(Throwable t, String scriptName, Map<String, Object> scriptParams) {
        boolean usesRhinoException = t instanceof RhinoException;
        // In Rhino, WrappedException is itself a RhinoException, so this flag takes wrappers
        // around non-Rhino throwables out of the script branch.
        boolean usesWrappedExceptionWithNonRhinoThrowable = t instanceof WrappedException && !(((WrappedException)t).getWrappedException() instanceof RhinoException);

        if (usesRhinoException && ! usesWrappedExceptionWithNonRhinoThrowable) {
            RhinoException rhinoException = (RhinoException) t;
            SentryAppScriptsReporter.JsErrorInfo jsErrorInfo = new SentryAppScriptsReporter.JsErrorInfo(
                    rhinoException,
                    rhinoException.getMessage(),
                    rhinoException.getScriptStackTrace(),
                    scriptName,
                    RhinoUtils.toJson(scriptParams)
            );

            reportToJsProject(jsErrorInfo);
        } else {
            WrappedException wrappedException = null;
            if (t instanceof WrappedException) {
                wrappedException = (WrappedException) t;

                t = wrappedException.getWrappedException();
            }
            // The unwrapped throwable is reported with its wrapper as the second argument; for any
            // other throwable that argument stays null.
            reportToAndroidProject(t, wrappedException);
        }
    }
}
