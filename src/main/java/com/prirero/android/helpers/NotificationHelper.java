/*
 * Builds the app's notifications with NotificationCompat, then posts or cancels them through the
 * system NotificationManager, which it reaches through the application context. Each display path
 * gets a builder from newBuilder, which first makes sure the channel exists. It then attaches a
 * PendingIntent that launches the app and carries event, person and serialized app script extras.
 * Integer ids come from hashing string ids in toIntegerId, and live notifications hash a key built
 * from event and person, so display and cancel compute the same id from the same input. The shared
 * singleton holds one counter that gives every PendingIntent its own request code.
 */
package com.prirero.android.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.notification.NotificationParams;
import com.prirero.android.services.gcm.content.MessageInfo;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

/**
 * Shows and removes the app's system notifications. A notification given a string id (such as a
 * notification group id) always gets the same integer id, so showing it again replaces it and it
 * can be cancelled by that string. Tapping a notification opens the app; the app script and the
 * target event of the notification travel with the intent as extras.
 */
public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();

    public static final String CHANNEL_ID = "prirero_notifications";
    public static final String EXTRA_NOTIFICATION_ID = "notification_id";
    public static final String EXTRA_NOTIFICATION_APP_SCRIPT = "notification_app_script";
    public static final String EXTRA_EVENT_ID = "eid";
    public static final String EXTRA_PERSON_ID = "pid";

    /**
     * Id of notifications shown without an id of their own; each one replaces the previous one.
     */
    private static final int DEFAULT_NOTIFICATION_ID = 1;

    /**
     * Pairs the compat priority, which governs before Android O, with a channel importance; on O
     * and later the channel's importance decides how a notification appears.
     */
    public enum Priority {
        LOW(NotificationCompat.PRIORITY_LOW, NotificationManager.IMPORTANCE_LOW),
        DEFAULT(NotificationCompat.PRIORITY_DEFAULT, NotificationManager.IMPORTANCE_DEFAULT),
        HIGH(NotificationCompat.PRIORITY_HIGH, NotificationManager.IMPORTANCE_HIGH);

        private final int compatPriority;
        private final int importance;

        Priority(int compatPriority, int importance) {
            this.compatPriority = compatPriority;
            this.importance = importance;
        }

        public int getCompatPriority() {
            return compatPriority;
        }

        public int getImportance() {
            return importance;
        }
    }

    private static NotificationHelper instance;

    /**
     * Counter for PendingIntent request codes; every call on the singleton shares it, and
     * AtomicInteger keeps the codes distinct across threads.
     */
    private final AtomicInteger requestCodes = new AtomicInteger();

    protected NotificationHelper() {
    }

    /**
     * Creates the single instance lazily; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * The integer id of a notification known by a string id; null or empty gives the default id.
     */
    public int toIntegerId(@Nullable String id) {
        if (Strings.isNullOrEmpty(id)) {
            return DEFAULT_NOTIFICATION_ID;
        }
        int hash = id.hashCode();
        // keep clear of the default id
        return hash == DEFAULT_NOTIFICATION_ID ? hash + 1 : hash;
    }

    /**
     * A notification of a local or legacy push notification: title and subtitle, with sound,
     * vibration and light when the params ask for them (any value other than false/0/empty).
     */
    @NonNull
    public Notification createNotification(@NonNull NotificationParams params) {
        Context context = getContext();
        NotificationCompat.Builder builder = newBuilder(context, Priority.DEFAULT)
                .setContentTitle(params.getTitle())
                .setContentText(params.getSubtitle())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(params.getSubtitle()));

        // Bit mask of system defaults; for example, sound true, vibrate "0" and led null leave
        // only DEFAULT_SOUND set, and a mask of 0 turns all three off.
        int defaults = 0;
        if (isEnabled(params.getSound())) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (isEnabled(params.getVibrate())) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (isEnabled(params.getLed())) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);

        Intent intent = newLaunchIntent(context);
        putEvent(intent, params.getEid(), params.getPid());
        builder.setContentIntent(newPendingIntent(context, intent));
        return builder.build();
    }

    /**
     * Shows a notification with the default id.
     */
    public void displayNotification(@NonNull Notification notification) {
        displayNotification(DEFAULT_NOTIFICATION_ID, notification);
    }

    public void displayNotification(int notificationId, @NonNull Notification notification) {
        NotificationManager manager = getNotificationManager();
        // getSystemService may return null; the notification is then dropped with a warning rather
        // than failing.
        if (manager == null) {
            Timber.tag(TAG).w("No notification manager, notification %d not shown", notificationId);
            return;
        }
        manager.notify(notificationId, notification);
    }

    /**
     * Shows a plain message with the given priority.
     */
    public void displayNotification(@NonNull Priority priority, @Nullable String title, @Nullable String message) {
        Context context = getContext();
        Notification notification = newBuilder(context, priority)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(newPendingIntent(context, newLaunchIntent(context)))
                .build();
        // The id is derived from the text, so posting the same title and message again replaces
        // the earlier notification; string concatenation turns a null part into "null", so title
        // "Hi" with no message hashes "Hi\nnull".
        displayNotification(toIntegerId(title + "\n" + message), notification);
    }

    /**
     * Shows the message under the given id; tapping it opens the app with the app script to run.
     */
    public void displayNotification(@Nullable String notificationId, @Nullable MessageInfo message, @Nullable AppScriptInfo appScript) {
        displayNotification(notificationId, message, appScript, null);
    }

    /**
     * Like {@link #displayNotification(String, MessageInfo, AppScriptInfo)}, for a push that
     * targets an event.
     */
    public void displayNotification(@Nullable String notificationId, @Nullable MessageInfo message,
                                    @Nullable AppScriptInfo appScript, @Nullable NotificationContent<?> content) {
        Context context = getContext();
        String title = message != null ? message.getTitle() : null;
        String body = message != null ? message.getBody() : null;

        Intent intent = newLaunchIntent(context);
        // Carries the caller's string id, which toIntegerId maps to the id this notification is
        // posted under below; a null id is stored as it is and maps to the default id.
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        putAppScript(intent, appScript);
        if (content != null) {
            putEvent(intent, content.getEventId(), content.getPersonId());
        }

        // High priority here, whereas createNotification uses the default one.
        Notification notification = newBuilder(context, Priority.HIGH)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(newPendingIntent(context, intent))
                .build();
        displayNotification(toIntegerId(notificationId), notification);
    }

    /**
     * Shows the message of a live push whose event is not active; it can be removed with
     * {@link #cancelNotification(NotificationContent)} once its script ran.
     */
    public void displayLiveNotification(@Nullable String title, @Nullable String body, @NonNull NotificationContent<?> content) {
        Context context = getContext();
        Intent intent = newLaunchIntent(context);
        putEvent(intent, content.getEventId(), content.getPersonId());

        Notification notification = newBuilder(context, Priority.HIGH)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(newPendingIntent(context, intent))
                .build();
        displayNotification(toLiveNotificationId(content), notification);
    }

    public void cancelNotification(@Nullable String notificationId) {
        cancelNotification(toIntegerId(notificationId));
    }

    public void cancelNotification(@NonNull NotificationContent<?> content) {
        cancelNotification(toLiveNotificationId(content));
    }

    private void cancelNotification(int notificationId) {
        NotificationManager manager = getNotificationManager();
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }

    /**
     * Runs the app script in the active event.
     */
    public void runAppScript(@Nullable AppScriptInfo appScriptInfo) {
        if (appScriptInfo == null) {
            return;
        }
        // A null script does nothing; otherwise the script is handed to the executor, which runs
        // it.
        AsExecutors.getAsExecutor().runScript(appScriptInfo);
    }

    private int toLiveNotificationId(@NonNull NotificationContent<?> content) {
        // Display and cancel both build the key "live/<event>/<person>", so a cancel with content
        // holding the same two ids removes the notification; null ids appear as "null" in the key.
        return toIntegerId("live/" + content.getEventId() + "/" + content.getPersonId());
    }

    private static boolean isEnabled(@Nullable Object flag) {
        // Booleans are taken as they are and numbers count as enabled unless zero (Double 0.0 is
        // off); any other value is enabled unless its trimmed text is empty, "false" in any case,
        // or exactly "0", so " 0 " is off and "yes" is on.
        if (flag == null) {
            return false;
        }
        if (flag instanceof Boolean) {
            return (Boolean) flag;
        }
        if (flag instanceof Number) {
            return ((Number) flag).doubleValue() != 0;
        }
        String text = flag.toString().trim();
        return !text.isEmpty() && !"false".equalsIgnoreCase(text) && !"0".equals(text);
    }

    private NotificationCompat.Builder newBuilder(Context context, Priority priority) {
        ensureChannel(context);
        // Every notification uses the one channel and auto cancels, so tapping it also removes it.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(getSmallIcon(context))
                .setPriority(priority.getCompatPriority())
                .setAutoCancel(true);
    }

    private static int getSmallIcon(Context context) {
        int icon = context.getApplicationInfo().icon;
        // The application icon resource id is 0 when the manifest sets none, and a system drawable
        // is used instead.
        return icon != 0 ? icon : android.R.drawable.ic_dialog_info;
    }

    private void ensureChannel(Context context) {
        // Channels exist only from Android O; older versions rely on the compat priority alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = getNotificationManager();
        // The channel is created once and later calls find it and leave it; the system keeps a
        // channel's importance as it was first created.
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.data_notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
    }

    private static Intent newLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher activity the package has no launch intent, so a MAIN intent limited
        // to this package is built instead.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        // NEW_TASK is needed to start an activity from the application context; SINGLE_TOP
        // delivers the intent to an activity already on top of its task instead of creating
        // another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private PendingIntent newPendingIntent(Context context, Intent intent) {
        // PendingIntents that share a request code and an equal intent (extras are not compared)
        // are the same object, and FLAG_UPDATE_CURRENT would then replace the extras of older
        // notifications; a fresh code per call keeps each notification's extras its own.
        return PendingIntent.getActivity(context, requestCodes.incrementAndGet(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void putEvent(Intent intent, @Nullable String eventId, @Nullable String personId) {
        // An absent id adds no extra, so the launched screen finds the key missing rather than
        // holding a null value.
        if (eventId != null) {
            intent.putExtra(EXTRA_EVENT_ID, eventId);
        }
        if (personId != null) {
            intent.putExtra(EXTRA_PERSON_ID, personId);
        }
    }

    private static void putAppScript(Intent intent, @Nullable AppScriptInfo appScript) {
        if (appScript == null) {
            return;
        }
        try {
            // The script travels as a JSON string; if serialization fails, a warning is logged and
            // the notification is still shown, only without the script.
            intent.putExtra(EXTRA_NOTIFICATION_APP_SCRIPT, ObjectMapperFactory.getObjectMapper().writeValueAsString(appScript));
        } catch (JsonProcessingException e) {
            Timber.tag(TAG).w(e, "Unable to attach the app script to the notification");
        }
    }

    private static Context getContext() {
        // Uses the application context, so the singleton holds no reference to an activity.
        return PrireRoApplication.getInstance().getApplicationContext();
    }

    @Nullable
    private static NotificationManager getNotificationManager() {
        return (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
