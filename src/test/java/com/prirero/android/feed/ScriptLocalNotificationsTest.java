/*
 * Schedules a local notification from a config whose data source is a script path, then runs the
 * scheduled job by hand and checks the notification it posts. The config is parsed from JSON into
 * a ConfigDocument and passed to the dispatcher's reload. The job is found among the
 * JobScheduler's pending jobs by the title in its extras. The job service is then started with
 * parameters built by LocalNotificationsTest.jobParameters. The seed event is activated first,
 * since the script path belongs to that event's app scripts.
 */
package com.prirero.android.feed;

import static com.prirero.android.feed.LocalNotificationsTest.jobParameters;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.models.ConfigDocument;
import com.prirero.android.notification.NotificationDispatcher;
import com.prirero.android.services.job.PrireRoJobService;
import com.prirero.android.testing.AppHarness;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Local notifications whose config source is a script (tests/notifications of the seed's
 * appscripts) of the activated seed event; a class of its own, as the event is activated once a
 * JVM and LocalNotificationsTest's tests start on the landing page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptLocalNotificationsTest {

    @Test
    public void scriptSourcedNotificationIsScheduledAndPosted() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            Context context = ApplicationProvider.getApplicationContext();
            ConfigDocument config = ObjectMapperFactory.getObjectMapper().readValue("{\"local_notifications\": {\"enabled\": true,"
                    + " \"ds\": {\"type\": \"javascript\", \"source\": {\"path\": \"tests/notifications\"}}}}", ConfigDocument.class);

            // Reloading only schedules the notification, which the test can see solely as a
            // pending job, hence the wait that follows.
            NotificationDispatcher.getInstance().reloadLocalNotifications(context, config);

            // Other jobs may be pending, so filtering on the Keynote starts title picks the one
            // from the script; orElse(null) keeps the wait going until it is scheduled.
            JobInfo job = AppHarness.waitFor(scenario, 10, "the scheduled notification", a -> context.getSystemService(JobScheduler.class)
                    .getAllPendingJobs().stream().filter(j -> "Keynote starts".equals(j.getExtras().getString("title"))).findFirst().orElse(null));
            // The job is run by calling onStartJob directly with that job's parameters, so its
            // posting can be checked at once.
            Robolectric.setupService(PrireRoJobService.class).onStartJob(jobParameters(job));
            List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
            // The last posted notification is read because others may already have been posted;
            // Hall A is the text expected from the script.
            assertEquals("Hall A", posted.get(posted.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
    }
}
