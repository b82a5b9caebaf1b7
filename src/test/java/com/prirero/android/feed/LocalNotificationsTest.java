/*
 * Tests local notifications from scheduling to posting, and in-app notifications over the landing
 * page. The scheduling tests build the notification source as plain maps, pass it to
 * NotificationDispatcher, and read the jobs that JobScheduler now holds. They then start
 * PrireRoJobService by hand with JobParameters rebuilt from a pending job, and read what the
 * NotificationManager shadow received. The in-app tests pass script-style NativeObject parameters
 * to the in-app dispatcher and wait for the view tagged "inAppNotificationContainerTag" under
 * main_layout. Every test first waits for the landing fragment, so the activity has settled before
 * anything is dispatched.
 */
package com.prirero.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.notification.NotificationDispatcher;
import com.prirero.android.notification.inapp.InAppNotificationDispatcherImpl;
import com.prirero.android.services.job.PrireRoJobService;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.NativeObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local notifications scheduled through JobScheduler and posted by the job service; in-app
 * notifications added to the main layout.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

    @Test
    public void futureNotificationIsScheduledAndPostedWhileExpiredOneIsSkipped() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            AppHarness.waitFor(scenario, 10, "the landing page",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("landing_fragment"));
            Context context = ApplicationProvider.getApplicationContext();
            // notify_date is in whole seconds, so the clock is divided by 1000. The first
            // notification is due 3600 s (one hour) from now and the second one fell due an hour
            // ago.
            long now = System.currentTimeMillis() / 1000;
            // The future notification goes inside a container map keyed by the LocalNotification
            // type. The expired one sits at the top level of the source. Because exactly one job
            // is pending afterwards, the nested notification must have been found.
            List<Object> nested = new ArrayList<>();
            nested.add(notification("Keynote starts", "Hall A", now + 3600));
            Map<String, Object> container = new HashMap<>();
            container.put(PrireRoApi.FpType.LocalNotification.fpType, nested);
            List<Map<String, Object>> source = new ArrayList<>();
            source.add(container);
            source.add(notification("Breakfast", "Lobby", now - 3600));

            NotificationDispatcher.getInstance().scheduleNotifications(context, source);

            JobScheduler scheduler = context.getSystemService(JobScheduler.class);
            List<JobInfo> jobs = scheduler.getAllPendingJobs();
            assertEquals("only the future notification is scheduled", 1, jobs.size());
            JobInfo job = jobs.get(0);
            // The expected delay is one hour, or 3,600,000 ms. Because now is floored to whole
            // seconds, the due time is never later than one hour from the real clock, so the
            // latency cannot exceed 3,600,000. The lower bound of 3,500,000 allows up to 100 s to
            // pass between taking now and scheduling.
            assertTrue(job.getMinLatencyMillis() > 3500_000 && job.getMinLatencyMillis() <= 3600_000);

            // Starts the job at once with parameters built from the pending job, instead of
            // waiting out the scheduler's delay.
            Robolectric.setupService(PrireRoJobService.class).onStartJob(jobParameters(job));

            NotificationManager manager = context.getSystemService(NotificationManager.class);
            List<Notification> posted = shadowOf(manager).getAllNotifications();
            assertEquals(1, posted.size());
            assertEquals("Keynote starts", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
            // The body text is read as a CharSequence and turned into a String before it is
            // compared.
            assertEquals("Hall A", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
    }

    @Test
    public void cancelledNotificationIsNotPosted() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            AppHarness.waitFor(scenario, 10, "the landing page",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("landing_fragment"));
            Context context = ApplicationProvider.getApplicationContext();
            Map<String, Object> cancelled = notification("Dinner", "Moved", System.currentTimeMillis() / 1000 + 600);
            // The status is changed to cancelled before scheduling. The job is still expected to
            // exist, so the check happens when the job runs.
            cancelled.put("status", "cancelled");
            List<Map<String, Object>> source = new ArrayList<>();
            source.add(cancelled);

            NotificationDispatcher.getInstance().scheduleNotifications(context, source);
            // get(0) throws if nothing was scheduled, so this test also requires that a cancelled
            // notification still gets a job.
            JobInfo job = context.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
            Robolectric.setupService(PrireRoJobService.class).onStartJob(jobParameters(job));

            NotificationManager manager = context.getSystemService(NotificationManager.class);
            assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        }
    }

    @Test
    public void inAppNotificationIsAddedToTheMainLayout() {
        // Each NativeObject.put passes the object itself as the scope argument. The action is a
        // nested NativeObject that holds a script path.
        NativeObject params = new NativeObject();
        params.put("title", params, "Coffee break");
        params.put("subtitle", params, "In the foyer");
        params.put("background_color", params, "#336699");
        params.put("content_color", params, "#ffffff");
        params.put("duration", params, 5);
        NativeObject action = new NativeObject();
        action.put("path", action, "scripts/coffee.js");
        params.put("action", params, action);
        List<String> texts = showInAppNotification(params);
        assertTrue(texts.toString(), texts.contains("Coffee break") && texts.contains("In the foyer"));
    }

    @Test
    public void inAppNotificationWithoutAnActionIsShown() {
        NativeObject params = new NativeObject();
        params.put("title", params, "Doors open");
        params.put("subtitle", params, "Main Hall");
        List<String> texts = showInAppNotification(params);
        assertTrue(texts.toString(), texts.contains("Doors open") && texts.contains("Main Hall"));
    }

    /** Dispatches a script's in-app notification over the landing page; the texts it shows. */
    private static List<String> showInAppNotification(NativeObject params) {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            AppHarness.waitFor(scenario, 10, "the landing page",
                    activity -> activity.getSupportFragmentManager().findFragmentByTag("landing_fragment"));
            // Dispatches on the test thread and then polls for up to 5 for the sheet. The lookup
            // must go through main_layout, because that is where the sheet is added.
            InAppNotificationDispatcherImpl.INSTANCE.dispatch(params);
            View sheet = AppHarness.waitFor(scenario, 5, "the in-app notification",
                    activity -> ((View) activity.findViewById(R.id.main_layout)).findViewWithTag("inAppNotificationContainerTag"));
            return AppHarness.visibleTexts(sheet);
        }
    }

    /**
     * Builds one notification entry with status "scheduled". A caller may overwrite any key
     * afterwards, as the cancelled test does with status.
     */
    private static Map<String, Object> notification(String title, String text, long notifyDate) {
        Map<String, Object> notification = new HashMap<>();
        notification.put("title", title);
        notification.put("text", text);
        notification.put("notify_date", notifyDate);
        notification.put("status", "scheduled");
        return notification;
    }

    /**
     * The parameters the system hands to the job service when the job runs.
     */
    static JobParameters jobParameters(JobInfo job) throws Exception {
        // JobParameters has no public constructor. The method takes the first declared
        // constructor, in reflection order, that has a PersistableBundle parameter, and fills its
        // arguments by type. The bundle becomes the job's extras, the first int becomes the job
        // id, and any later int, boolean or long becomes 0 or false. Arguments of any other type
        // stay null. For example, parameters (int, PersistableBundle, boolean) become (job id,
        // extras, false).
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (!java.util.Arrays.asList(types).contains(PersistableBundle.class)) {
                continue;
            }
            Object[] args = new Object[types.length];
            boolean idSet = false;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == PersistableBundle.class) {
                    args[i] = job.getExtras();
                } else if (types[i] == int.class) {
                    // Assumes the job id is the first int in the constructor's list of parameters.
                    args[i] = idSet ? 0 : job.getId();
                    idSet = true;
                } else if (types[i] == boolean.class) {
                    args[i] = false;
                } else if (types[i] == long.class) {
                    args[i] = 0L;
                }
            }
            // The constructor is not public, so it must be made accessible before newInstance.
            constructor.setAccessible(true);
            return (JobParameters) constructor.newInstance(args);
        }
        // Reached only when no declared constructor takes a PersistableBundle.
        throw new AssertionError("no JobParameters constructor");
    }
}
