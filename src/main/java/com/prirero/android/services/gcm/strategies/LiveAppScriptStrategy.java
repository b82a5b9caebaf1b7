/*
 * Handles a push that carries a script for a given event and person. If that event is active and
 * the app is visible, the script runs at once. Otherwise a background task saves the script in a
 * pending doc in the event's settings store, shows a notification, and waits until the event is
 * active and the app visible, then runs the pending script and cancels the notification. The
 * pending doc is the state shared between saving and running, and runPendingAppScript clears it
 * after a run, so a stored script runs once.
 */
package com.prirero.android.services.gcm.strategies;

import android.content.Context;

import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentManager;

import com.google.common.base.Verify;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.pdf.PendingAppScriptDoc;
import com.prirero.android.services.gcm.content.LiveAppScriptContent;
import com.prirero.android.services.gcm.content.MessageInfo;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.prirero.android.metadata.DocsId;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

public class LiveAppScriptStrategy extends TypedNotificationStrategy<LiveAppScriptContent.LiveAppScriptsData> {

    private NotificationHelper notificationHelper = NotificationHelper.getInstance();

    protected LiveAppScriptStrategy(LiveAppScriptContent content, Context ctx) {
        super(content, ctx);
    }

    /**
     * Reads the pending doc on a background task through the event's own settings store, the same
     * store savePendingAppScriptInfo uses when this event is the active one.
     */
    public static void runPendingAppScript(final PrireRoEvent targetEvent) {
        new SimpleTask() {
            @Override
            protected void doInBackground() throws Exception {
                KeyValueDb eventSettingsDb = targetEvent.getEventSettingsDb();

                PendingAppScriptDoc pendingAppScriptDoc =
                        eventSettingsDb.get(DocsId.PENDING_APP_SCRIPT, PendingAppScriptDoc.class);

                AppScriptInfo scriptInfo = pendingAppScriptDoc.getScriptInfo();

                // A null script means nothing is pending, for example when the script already ran
                // and was cleared.
                if (scriptInfo != null) {
                    NotificationHelper.getInstance().runAppScript(scriptInfo);

                    // The script is cleared and written back only after runAppScript returns, so
                    // if running it throws, the script stays stored.
                    pendingAppScriptDoc.setScriptInfo(null);

                    eventSettingsDb.put(DocsId.PENDING_APP_SCRIPT, pendingAppScriptDoc);
                }
            }
        }.executeSerial();
    }

    /**
     * Must run off the main thread. It reuses the active event's own store, and for any other
     * event opens a new KeyValueDb by event id. Any stored script is overwritten, so only the
     * latest pushed script stays pending for each event.
     */
    @WorkerThread
    private void savePendingAppScriptInfo(PrireRoEvent event, AppScriptInfo scriptInfo)
            throws IOException, DatabaseAccessException, KeyValueDb.KeyValueDbException {
        KeyValueDb eventSettingsDb;

        if (event.equals(mApp.getActiveEvent())) {
            eventSettingsDb = event.getEventSettingsDb();
        } else {
            eventSettingsDb = new KeyValueDb(event.getEventId());
        }

        PendingAppScriptDoc pendingAppScriptDoc;
        try {
            pendingAppScriptDoc = eventSettingsDb.get(DocsId.PENDING_APP_SCRIPT, PendingAppScriptDoc.class);
        } catch (KeyValueDb.KeyValueDbException notStoredYet) {
            // The key-value store throws for a key it doesn't hold: no doc yet.
            pendingAppScriptDoc = null;
        }

        // With no doc yet, a fresh one is created and written, then written again below with the
        // script set.
        if (pendingAppScriptDoc == null) {
            pendingAppScriptDoc = new PendingAppScriptDoc();

            eventSettingsDb.put(pendingAppScriptDoc.getId(), pendingAppScriptDoc);
        }

        pendingAppScriptDoc.setScriptInfo(scriptInfo);

        eventSettingsDb.put(pendingAppScriptDoc.getId(), pendingAppScriptDoc);
    }

    @Override
    public void handlePushNotification() {
        final NotificationContent<LiveAppScriptContent.LiveAppScriptsData> content = getNotificationContent();

        LiveAppScriptContent.LiveAppScriptsData data = content.getData();
        if (data == null) {
            PrireRoLog.w(TAG, "Got app scripts push without the data: " + content);
            return;
        }

        final String targetEid = content.getEventId();
        final String targetPid = content.getPersonId();
        final MessageInfo message = data.getNonActiveEventMessage();

        final AppScriptInfo appScriptInfo = data.getAppScriptInfo();

        // All four fields are required, even though the message is shown only on the background
        // path.
        if (targetEid == null || targetPid == null || appScriptInfo == null || message == null) {
            PrireRoLog.w(TAG, "Malformed push app scripts data: " + content);
            return;
        }

        // The script runs at once only when both conditions hold; an active event in a hidden app
        // still takes the pending path.
        if (EventHelper.isEventActive(targetEid, targetPid) && mApp.isVisible()) {
            notificationHelper.runAppScript(appScriptInfo);
        } else {
            new SimpleTask() {
                @Override
                protected void doInBackground() throws Exception {

                    PrireRoEvent targetEvent =
                            MeDoc.getMeDocSync().getEvent(targetEid, targetPid);

                    // Throws when no event matches, which ends the task before anything is saved
                    // or shown.
                    Verify.verifyNotNull(targetEvent,
                            "No event found for given eid/pid: " + targetEid + "/" + targetPid);

                    // Keep the script so it runs once the event is active and the app is visible
                    savePendingAppScriptInfo(targetEvent, appScriptInfo);
                    notificationHelper.displayLiveNotification(message.getTitle(), message.getBody(), content);

                    // The callbacks nest so that the pending script runs only once the event is
                    // active and, after that, the app is visible; the notification is cancelled
                    // after the run.
                    EventHelper.onActiveEvent(targetEvent, new EventHelper.OnEventActiveCallBack() {
                        @Override
                        public void onEventActive(final PrireRoEvent event) {
                            AppHelper.INSTANCE.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
                                @Override public void onAppVisible(FragmentManager fm) {
                                    runPendingAppScript(event);
                                    notificationHelper.cancelNotification(content);
                                }
                            });
                        }
                    });
                }
            }.executeSerial();
        }
    }
}
