/*
 * Sends app-side errors to Sentry through the client built by the parent reporter. Crashes go out
 * as plain exceptions, handled exceptions go out as WARNING events with tags, and
 * JavaScript-related failures go out as INFO events that carry the wrapper's stack trace. Each
 * method checks isReportingEnabled first, then runs the client's builder helpers before sending,
 * so the shared user, app and device data are attached.
 */
package com.prirero.android.reporting.reporter;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;

import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.interfaces.ExceptionInterface;

import java.util.Map;

public class SentryAndroidReporter extends SentryReporter {

    public SentryAndroidReporter(String dsn) {
        super(dsn);
    }

    public void reportAppCrash(Throwable cause) {
        if (!isReportingEnabled()) return;

        sentryClient.sendException(cause);
    }

    public void reportHandledException(Throwable throwable, Map<String, Object> tags, String logMessage) {
        // The ternary has type ImmutableMap<String, String>, so this call resolves to the tag-map
        // overload below rather than calling itself. A null logMessage passes null, and no
        // log_message tag is added.
        reportHandledException(throwable, tags, logMessage != null ? ImmutableMap.of("log_message", logMessage):null);
    }

    public void reportJsRelatedException(Throwable cause, Exception wrappingException) {
        if (!isReportingEnabled()) return;

        final EventBuilder eventBuilder = new EventBuilder()
                .withSentryInterface(new ExceptionInterface(cause))
                .withExtra("wrapping_exception", Throwables.getStackTraceAsString(wrappingException))
                .withLevel(Event.Level.INFO);

        // This reporter never registers the thread helper with the client, so it is applied by
        // hand here. Only these events get thread_name and thread_has_js_context.
        jsThreadInfoBuilderHelper.helpBuildingEvent(eventBuilder);

        sentryClient.runBuilderHelpers(eventBuilder);
        sentryClient.sendEvent(eventBuilder.build());
    }

    public void reportHandledException(Throwable throwable, Map<String, Object> objectTags, Map<String, String> tags) {
        // A null throwable sends nothing.
        if (isReportingEnabled() && throwable != null) {
            final EventBuilder eventBuilder = new EventBuilder()
                    .withSentryInterface(new ExceptionInterface(throwable))
                    .withLevel(Event.Level.WARNING);

            if (objectTags != null) {
                for (Map.Entry<String, Object> entry : objectTags.entrySet()) {
                    // toString is called on each value, so objectTags must not contain null
                    // values.
                    eventBuilder.withTag(entry.getKey(), entry.getValue().toString());
                }
            }

            if (tags != null) {
                for (Map.Entry<String, String> entry : tags.entrySet()) {
                    eventBuilder.withTag(entry.getKey(), entry.getValue());
                }
            }

            sentryClient.runBuilderHelpers(eventBuilder);
            sentryClient.sendEvent(eventBuilder.build());
        }
    }

}
