/*
 * Captures Sentry events by reaching the SentryClient inside ReportingUtils through reflection and
 * adding a should-send callback that records each event and returns false, so none is sent. The
 * crash test checks that CrashReportingExceptionHandler reports once and then hands the same
 * throwable on to the default handler the test set just before building it. A handled exception
 * afterwards adds a second event that carries its log message tag and the breadcrumb left earlier.
 * The analytics test replaces the AnalyticManager's services with a recording one and checks that
 * AsEvent.track reaches it as a CustomEvent.
 */
package com.prirero.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.appscripts.core.context.AsEvent;
import com.prirero.android.reporting.CrashReportingExceptionHandler;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.reporting.reporter.SentryReporter;
import com.prirero.android.testing.AppHarness;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.CustomEvent;
import com.prirero.android.utils.analytics.events.Event;
import com.prirero.android.utils.analytics.services.AnalyticService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.sentry.SentryClient;
import io.sentry.event.interfaces.ExceptionInterface;

/**
 * Crash and handled-exception reports built for Sentry, and analytics events a script tracks; plain
 * stand-ins receive them, since neither service can be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportingAndAnalyticsTest {

    @Test
    public void crashIsReportedThenHandedToThePreviousHandlerAndHandledExceptionCarriesItsBreadcrumbs() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            AppHarness.waitFor(scenario, 10, "the landing page",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("landing_fragment"));
            List<io.sentry.event.Event> sent = new ArrayList<>();
            // ArrayList.add returns true, so `&& false` records the event and still makes the
            // callback return false, which tells the client not to send it.
            sentryClient().addShouldSendEventCallback(event -> sent.add(event) && false);

            AtomicReference<Throwable> handedOn = new AtomicReference<>();
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            // This handler is installed before CrashReportingExceptionHandler is built and called,
            // so it is the one the crash is expected to reach.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.set(error));
            try {
                IllegalStateException crash = new IllegalStateException("crashed on purpose");
                new CrashReportingExceptionHandler().uncaughtException(Thread.currentThread(), crash);
                assertSame(crash, handedOn.get());
            } finally {
                // Restoring in finally keeps the test's handler from staying the JVM default for
                // later tests, even when the assertion above fails.
                Thread.setDefaultUncaughtExceptionHandler(previous);
            }
            // The test's own handler reports nothing, so exactly one event means the crash was
            // reported once.
            assertEquals(1, sent.size());
            assertEquals("crashed on purpose", exception(sent.get(0)));

            // The breadcrumb is left before the handled exception, so it should appear in that
            // event's extra data.
            ReportingUtils.leaveBreadcrumb("opened the agenda");
            ReportingUtils.logHandledException(new RuntimeException("agenda failed"), "while loading");
            // The crash event stays at index 0, so index 1 is the handled exception.
            assertEquals(2, sent.size());
            io.sentry.event.Event handled = sent.get(1);
            assertEquals("agenda failed", exception(handled));
            assertEquals("while loading", handled.getTags().get("log_message"));
            // The extra map is matched as a string, so the breadcrumb passes wherever it sits in
            // that map.
            assertTrue(handled.getExtra().toString(), handled.getExtra().toString().contains("opened the agenda"));
        }
    }

    @Test
    public void scriptTrackBuildsACustomEventForTheStartedServices() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            AppHarness.waitFor(scenario, 10, "the landing page",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("landing_fragment"));
            List<Event> received = new ArrayList<>();
            ArrayList<AnalyticService> services = new ArrayList<>();
            services.add(new RecordingService(received));
            // Existing services are stopped before the list is replaced, leaving the recording
            // service as the only one set on the manager.
            AnalyticManager.getInstance().stopServices();
            AnalyticManager.getInstance().setAnalyticServices(services);

            Map<String, Object> properties = new HashMap<>();
            properties.put("stars", 5);
            // The call is made on a new AsEvent with no script running, and it must return true
            // for the tracked event.
            assertTrue(new AsEvent().track("session_rated", properties));

            // Exactly one event must reach the recording service, and it is expected to be a
            // CustomEvent carrying the name and the stars value from the map.
            assertEquals(1, received.size());
            CustomEvent event = (CustomEvent) received.get(0);
            assertEquals("session_rated", event.getEventName());
            assertEquals(5, event.getCustomProperties().optInt("stars"));
        }
    }

    /**
     * Reads ReportingUtils' private static sentryAndroidReporter (hence get(null)), then that
     * reporter's private sentryClient; it depends on both field names and on the reporter having
     * been set up by app start.
     */
    private static SentryClient sentryClient() throws Exception {
        Field reporter = ReportingUtils.class.getDeclaredField("sentryAndroidReporter");
        reporter.setAccessible(true);
        Field client = SentryReporter.class.getDeclaredField("sentryClient");
        client.setAccessible(true);
        return (SentryClient) client.get(reporter.get(null));
    }

    /**
     * These exceptions have no cause, so the first exception in the event's exception interface is
     * the thrown one, and its message is returned.
     */
    private static String exception(io.sentry.event.Event event) {
        ExceptionInterface exception = (ExceptionInterface) event.getSentryInterfaces().get(ExceptionInterface.EXCEPTION_INTERFACE);
        return exception.getExceptions().getFirst().getExceptionMessage();
    }

    /** A plain stand-in for the analytics provider, which can't be reached: keeps what it gets. */
    private static final class RecordingService implements AnalyticService {
        /**
         * Events go into the list the test passed in, so the test reads them without keeping a
         * reference to this service.
         */
        private final List<Event> received;
        /**
         * Tracks only the start, stop, enable and disable calls; track ignores it and records
         * every event.
         */
        private boolean enabled;

        RecordingService(List<Event> received) {
            this.received = received;
        }

        @Override
        public boolean track(Event event) {
            return received.add(event);
        }

        @Override
        public boolean startService(Context context) {
            enabled = true;
            return true;
        }

        @Override
        public boolean stopService() {
            enabled = false;
            return true;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void enableService() {
            enabled = true;
        }

        @Override
        public void disableService() {
            enabled = false;
        }
    }
}
