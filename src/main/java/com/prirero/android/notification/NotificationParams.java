/*
 * Holds the fields of one local notification and carries them across JobScheduler. The map
 * constructor reads a raw notification item when it is scheduled, toPersistableBundle turns it
 * into job extras, and the JobParameters constructor reads those extras back when the job runs.
 * Both constructors apply the same fallbacks: the app name for a missing title, and the text value
 * for a missing subtitle.
 */
package com.prirero.android.notification;

import android.app.job.JobParameters;
import android.os.PersistableBundle;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.services.job.JobKindType;

import java.util.Map;

public class NotificationParams {

    public static final String SOUND_PARAM = "sound";
    public static final String VIBRATE_PARAM = "vibrate";
    public static final String LED_PARAM = "led";
    public static final String STATUS_PARAM = "status";
    public static final String URLS_PARAM = "urls";
    public static final String TITLE_PARAM = "title";
    public static final String TEXT_PARAM = "text";
    public static final String SUBTITLE_PARAM = "subtitle";
    public static final String NOTIFY_DATE_PARAM = "notify_date";
    public static final String STATUS_CANCELLED = "cancelled";
    public static final String EID_PARAM = "eid";
    public static final String PID_PARAM = "pid";

    private final String eid;
    private final String pid;
    private final String status;
    private final String title;
    private final String subtitle;
    private final Object sound;
    private final Object vibrate;
    private final Object led;
    private final String[] urls;
    private final Integer notifyDate;

    public NotificationParams(JobParameters jobParameters) {
        // Keys are the same constants toPersistableBundle writes with, so each value stored there
        // is read back here.
        status = CouchTyper.toString(jobParameters.getExtras().get(STATUS_PARAM));
        eid = CouchTyper.toString(jobParameters.getExtras().get(EID_PARAM));
        pid = CouchTyper.toString(jobParameters.getExtras().get(PID_PARAM));
        // Title falls back to the app_name string resource when absent, so title is not left null.
        final String t = CouchTyper.toString(jobParameters.getExtras().get(TITLE_PARAM), null);
        title = (t == null) ? PrireRoApplication.getInstance().getString(R.string.app_name) : t;
        final String s = CouchTyper.toString(jobParameters.getExtras().get(SUBTITLE_PARAM), null);
        // Subtitle prefers subtitle and otherwise uses text; with neither present it is null.
        subtitle = (s == null) ? CouchTyper.toString(jobParameters.getExtras().get(TEXT_PARAM), null) : s;
        sound = jobParameters.getExtras().get(SOUND_PARAM);
        vibrate = jobParameters.getExtras().get(VIBRATE_PARAM);
        led = jobParameters.getExtras().get(LED_PARAM);
        // Read straight from the bundle as a string array, matching how toPersistableBundle stores
        // it.
        urls = jobParameters.getExtras().getStringArray(URLS_PARAM);
        notifyDate = CouchTyper.toInt(jobParameters.getExtras().get(NOTIFY_DATE_PARAM));
    }

    public NotificationParams(Map<String, Object> notificationData) {
        status = CouchTyper.toString(notificationData.get(STATUS_PARAM));
        eid = CouchTyper.toString(notificationData.get(EID_PARAM));
        pid = CouchTyper.toString(notificationData.get(PID_PARAM));
        final String t = CouchTyper.toString(notificationData.get(TITLE_PARAM), null);
        title = (t == null) ? PrireRoApplication.getInstance().getString(R.string.app_name) : t;
        final String s = CouchTyper.toString(notificationData.get(SUBTITLE_PARAM), null);
        subtitle = (s == null) ? CouchTyper.toString(notificationData.get(TEXT_PARAM), null) : s;
        sound = notificationData.get(SOUND_PARAM);
        vibrate = notificationData.get(VIBRATE_PARAM);
        led = notificationData.get(LED_PARAM);
        // The urls value is turned into a list by CouchTyper and copied into a String array for
        // the bundle.
        urls = CouchTyper.<String>toList(notificationData.get(URLS_PARAM)).toArray(new String[0]);
        notifyDate = CouchTyper.toInt(notificationData.get(NOTIFY_DATE_PARAM));
    }

    public String getEid() {
        return eid;
    }

    public Object getLed() {
        return led;
    }

    public Integer getNotifyDate() {
        return notifyDate;
    }

    public String getPid() {
        return pid;
    }

    public Object getSound() {
        return sound;
    }

    public String getStatus() {
        return status;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String[] getUrls() {
        return urls;
    }

    public Object getVibrate() {
        return vibrate;
    }

    /**
     * Sound, vibrate and led go into the bundle as the constant 1 whatever the held values are, so
     * params rebuilt from the job see 1 for each.
     */
    public PersistableBundle toPersistableBundle() {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString(STATUS_PARAM, status);
        bundle.putString(EID_PARAM, eid);
        bundle.putString(PID_PARAM, pid);
        bundle.putString(TITLE_PARAM, title);
        bundle.putString(SUBTITLE_PARAM, subtitle);
        bundle.putInt(SOUND_PARAM, 1);
        bundle.putInt(VIBRATE_PARAM, 1);
        bundle.putInt(LED_PARAM, 1);
        bundle.putStringArray(URLS_PARAM, urls);
        // putInt unboxes notifyDate, so it must be non-null here; scheduleNotificationEventually
        // returns early when notify_date is missing, before building these params.
        bundle.putInt(NOTIFY_DATE_PARAM, notifyDate);
        // JOB_KIND marks the job as a notification job, using the NOTIFICATION value of
        // JobKindType.
        bundle.putInt("JOB_KIND", JobKindType.NOTIFICATION.getValue());

        return bundle;
    }
}
