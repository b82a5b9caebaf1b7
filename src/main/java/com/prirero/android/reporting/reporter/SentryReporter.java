/*
 * Builds the Sentry client from a DSN and registers the shared data helpers on it, forming the
 * base that both reporters send through. It also holds a thread helper, which one subclass
 * registers and the other applies to single events.
 */
package com.prirero.android.reporting.reporter;

import com.prirero.android.reporting.SentryDataProvider;

import io.sentry.SentryClient;
import io.sentry.SentryClientFactory;
import io.sentry.event.EventBuilder;
import io.sentry.event.helper.EventBuilderHelper;

import org.mozilla.javascript.Context;

public class SentryReporter {

    protected final SentryClient sentryClient;

    protected final JsThreadInfoBuilderHelper jsThreadInfoBuilderHelper = new JsThreadInfoBuilderHelper();

    public SentryReporter(String dsn) {
        sentryClient = SentryClientFactory.sentryClient(dsn);

        // The four helpers come from the SentryDataProvider singleton and run on each event when a
        // subclass calls runBuilderHelpers.
        final SentryDataProvider dataProvider = SentryDataProvider.getInstance();
        sentryClient.addBuilderHelper(dataProvider.getUserInfoBuilderHelper());
        sentryClient.addBuilderHelper(dataProvider.getBreadCrumbsBuilderHelper());
        sentryClient.addBuilderHelper(dataProvider.getAppInfoBuilderHelper());
        sentryClient.addBuilderHelper(dataProvider.getDeviceInfoBuilderHelper());
    }

    public boolean isReportingEnabled() {
        // Returns true unconditionally, so the isReportingEnabled guards in the reporters never
        // block sending.
        return true;
    }

    protected static class JsThreadInfoBuilderHelper implements EventBuilderHelper {
        @Override
        public void helpBuildingEvent(EventBuilder eventBuilder) {
            // Context.getCurrentContext is non-null only while a Rhino context is entered on the
            // current thread, so the flag records whether the event came from script execution.
            eventBuilder.withExtra("thread_name", Thread.currentThread().getName())
                    .withExtra("thread_has_js_context", Context.getCurrentContext() != null);
        }
    }
}
