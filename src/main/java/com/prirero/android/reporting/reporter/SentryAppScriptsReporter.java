/*
 * Reports app-script failures to Sentry as ERROR events. Each event is tagged with the script name
 * and carries the script parameters, the message and the script stack trace. The constructor
 * registers the JavaScript thread helper with the client, so every event sent through
 * runBuilderHelpers also records the calling thread and whether it has a JavaScript context.
 */
package com.prirero.android.reporting.reporter;

import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.interfaces.ExceptionInterface;

import java.util.Map;

public class SentryAppScriptsReporter extends SentryReporter {

    public SentryAppScriptsReporter(String dsn) {
        super(dsn);
        sentryClient.addBuilderHelper(jsThreadInfoBuilderHelper);
    }

    /**
     * Value holder read by reportAppScriptError. jsException is always wrapped into the event,
     * while the script name and the params string are added only when non-null.
     */
    public static class JsErrorInfo {
        private final Exception jsException;
        private final String message;
        private final String scriptStackTrace;
        private final String jsScriptName;
        private final String scriptParamsString;

        public JsErrorInfo(Exception jsException, String message, String scriptStackTrace, String jsScriptName, String scriptParamsString) {
            this.jsException = jsException;
            this.message = message;
            this.scriptStackTrace = scriptStackTrace;
            this.jsScriptName = jsScriptName;
            this.scriptParamsString = scriptParamsString;
        }
    }

    public void reportAppScriptError(JsErrorInfo jsErrorInfo) {
        final EventBuilder eventBuilder = new EventBuilder()
                .withSentryInterface(new ExceptionInterface(jsErrorInfo.jsException))
                .withLevel(Event.Level.ERROR);

        if (jsErrorInfo.jsScriptName != null) {
            eventBuilder.withTag("script", jsErrorInfo.jsScriptName);
        }

        if (jsErrorInfo.scriptParamsString != null) {
            eventBuilder.withExtra("params", jsErrorInfo.scriptParamsString);
        }

        // Joins the message and the script trace with the platform line separator. For example, "x
        // is undefined" and "at main.js:4" end up on two lines, and a null part appears as the
        // text null.
        final String sentryMessage = jsErrorInfo.message+System.lineSeparator()+jsErrorInfo.scriptStackTrace;
        eventBuilder.withMessage(sentryMessage);

        sentryClient.runBuilderHelpers(eventBuilder);
        sentryClient.sendEvent(eventBuilder.build());
    }

    /**
     * Runtime exception that keeps the script name and parameter map it was given and exposes them
     * through the getters. The map is stored as passed.
     */
    public static class TopLevelAppScriptCallException extends RuntimeException {

        private static final long serialVersionUID = -6894146783095150822L;
        private final String jsScriptName;
        private final Map<String, Object> scriptParams;

        public TopLevelAppScriptCallException(String message, Throwable cause, String jsScriptName, Map<String, Object> scriptParams) {
            super(message, cause);

            this.jsScriptName = jsScriptName;
            this.scriptParams = scriptParams;
        }

        public String getJsScriptName() {
            return jsScriptName;
        }

        public Map<String, Object> getScriptParams() {
            return scriptParams;
        }
    }
}
