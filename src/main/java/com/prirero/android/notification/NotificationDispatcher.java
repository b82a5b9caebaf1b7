/*
 * Schedules local notifications as JobScheduler jobs and shows them when those jobs run.
 * reloadLocalNotifications loads the configured source asynchronously, cancels every job of the
 * app, then hands each item to scheduleNotificationEventually. That method checks the date, adds
 * event and person ids, renders the title and queues a job whose extras come from
 * NotificationParams. dispatch takes the JobParameters of a fired job, rebuilds NotificationParams
 * from the extras and, if the status allows it, builds and displays the notification through
 * NotificationHelper. The shared singleton owns the job id counter.
 */
package com.prirero.android.notification;

import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.models.ConfigDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.services.job.JobDispatcher;
import com.prirero.android.services.job.PrireRoJobService;
import com.prirero.android.utils.RenderValues;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class NotificationDispatcher implements JobDispatcher{

    /**
     * One minute in milliseconds, used as the window between the earliest start and the forced
     * deadline of each job.
     */
    private static final int ONE_MIN = (int) TimeUnit.MINUTES.toMillis(1);

    private static final String SAMSUNG_MANUFACTURER = "samsung";
    private static final int MAX_ALLOWED_ALARMS_ON_SAMSUNG = 400;
    private NotificationHelper notificationHelper;

    /**
     * Counter for job ids, starting at 1 for each instance and handed out as 1, 2, 3 in the order
     * scheduleNotification is called.
     */
    private int jobId;

    @VisibleForTesting
    public NotificationDispatcher() {
        jobId = 1;
        notificationHelper = NotificationHelper.getInstance();
    }

    private int generateJobId() {
        return jobId++;
    }

    public static NotificationDispatcher getInstance() {
        return SingletonHelper.INSTANCE;
    }

    private void scheduleNotification(Context context, NotificationParams params, long delayInMillis) {

        ComponentName componentName = new ComponentName(context, PrireRoJobService.class);

        // The job may run no earlier than the delay and is forced by delay plus one minute; for a
        // delay of 600 000 ms the window is 600 000 to 660 000 ms.
        JobInfo.Builder builder = new JobInfo.Builder(generateJobId(), componentName)
                .setExtras(params.toPersistableBundle())
                .setMinimumLatency(delayInMillis)
                .setOverrideDeadline(delayInMillis + ONE_MIN);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A scheduling failure is only logged: this one notification is dropped, and the remaining
        // items of the loop are still scheduled.
        try {
            jobScheduler.schedule(builder.build());
        } catch (IllegalStateException e) {
            showWarningLog("Unable to schedule notification: " + e.getMessage());
        }
    }

    @VisibleForTesting
    public void cancelAllNotifications(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // cancelAll removes every job this app has scheduled with JobScheduler, not only
        // notification jobs.
        jobScheduler.cancelAll();
    }

    @Override
    public void dispatch(@NonNull JobParameters parameters) {
        Preconditions.checkNotNull(parameters, "JobParameters are NULL!");
        NotificationParams notificationParams = new NotificationParams(parameters);

        if (isNotificationParamsValid(notificationParams)) {
            processNotification(notificationParams);
        } else {
            showWarningLog("Notification params are not valid!");
        }
    }

    @VisibleForTesting
    public boolean isNotificationParamsValid(NotificationParams params) {
        // A missing status is rejected, as is cancelled in any letter case; any other status
        // passes.
        return (params.getStatus() != null && !params.getStatus().equalsIgnoreCase(NotificationParams.STATUS_CANCELLED));
    }

    public void processNotification(NotificationParams params) {
        Notification notification = notificationHelper.createNotification(params);
        notificationHelper.displayNotification(notification);
    }

    /**
     * Reload local notifications source asynchronously!
     * Local notifications will be rescheduled in callback
     */
    public void reloadLocalNotifications(Context context, ConfigDocument configDocument) {

        if (configDocument != null && configDocument.isLocalNotificationsEnabled()) {
            configDocument.getLocalNotificationsSourceLoader().loadSource(new SourceConsumer() {
                @Override
                public void onSourceLoaded(List<Map<String, Object>> source) {
                    List<Map<String, Object>> scheduledNotifications = source;

                    // On Samsung devices only the first 400 top-level entries are kept, so 450
                    // entries become 400; an entry holding a nested list still counts as one here.
                    if (SAMSUNG_MANUFACTURER.equalsIgnoreCase(Build.MANUFACTURER)
                            && source.size() > MAX_ALLOWED_ALARMS_ON_SAMSUNG) {
                        scheduledNotifications = source.subList(0, MAX_ALLOWED_ALARMS_ON_SAMSUNG);
                    }
                    // Cancelling first clears jobs from the previous load, so reloading does not
                    // leave old jobs beside the new ones.
                    cancelAllNotifications(context);
                    scheduleNotifications(context, scheduledNotifications);
                }
            });
        } else {
            showWarningLog("Config document is NULL or local notifications are disabled");
        }
    }

    @VisibleForTesting
    public void scheduleNotificationEventually(Context context, final Map<String, Object> item) {
        // a script's items are read-only maps: write into a copy
        final Map<String, Object> notification = new HashMap<>(item);
        // current time in millis
        final long now = System.currentTimeMillis();
        // time in seconds
        final Integer notifyDate = CouchTyper.toInt(notification.get(NotificationParams.NOTIFY_DATE_PARAM));
        if (notifyDate == null) {
            showWarningLog("Unable to schedule notifications with no notify_date");
            return;
        }
        // get notification time in millis
        final long notificationTime = TimeUnit.SECONDS.toMillis(notifyDate);

        // A time equal to now is not expired and is scheduled with zero delay.
        if (now > notificationTime) {
            // notification time has expired
            showWarningLog("Notification expired or no information available, skipping ... ");
            return;
        }

        // add person and event ids to notification date for simpler processing
        final PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
        // Without an active event both ids become empty strings rather than being left out.
        notification.put("eid", activeEvent != null ? activeEvent.getEventId() : "");
        notification.put("pid", activeEvent != null ? activeEvent.getPersonId() : "");

        // parse titles if any
        if (notification.get("title") != null)
            notification.put("title", MustacheHelper.execute((String) notification.get("title"), new RenderValues()));

        // try scheduling a notification
        final long delay = notificationTime - now;
        scheduleNotification(context, new NotificationParams(notification), delay);
    }

    @SuppressWarnings("unchecked")
    @VisibleForTesting
    public void scheduleNotifications(Context context, final List<Map<String, Object>> notifications) {

        // An entry holding the key named by the LocalNotification fp type is treated as a group,
        // and each map in its list is scheduled; any other entry is scheduled as a single
        // notification.
        for (Map<String, Object> notification : notifications) {
            final String notificationParameterName = PrireRoApi.FpType.LocalNotification.fpType;
            if (notification.containsKey(notificationParameterName)) {
                // concat nested notifications
                for (final Object n :
                        CouchTyper.toList(notification.get(notificationParameterName))) {
                    scheduleNotificationEventually(context, (Map<String, Object>) n);
                }
            } else {
                scheduleNotificationEventually(context, notification);
            }
        }
    }

    @VisibleForTesting
    public void showWarningLog(String message) {
        Timber.w(message);
    }

    private static class SingletonHelper {
        private static final NotificationDispatcher INSTANCE = new NotificationDispatcher();
    }
}
