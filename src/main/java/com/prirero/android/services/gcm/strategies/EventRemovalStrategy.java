/*
 * Removes the event named by an event-removal push, then gives feedback from the optional
 * post-removal message. The event is first looked up in a background task by event and person id;
 * a lookup failure is logged and no removal starts. Removal runs in a second task. When it
 * finishes, the message appears as a dialog if removal succeeded and the app is visible, and as a
 * high-priority system notification otherwise.
 */
package com.prirero.android.services.gcm.strategies;

import android.content.Context;

import com.google.common.base.Verify;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.dialogs.SimpleDialog;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.services.gcm.content.EventRemovalContent;
import com.prirero.android.services.gcm.content.MessageInfo;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.utils.PrireRoLog;

/*
 * Removes event and shows a message provided in the payload.
 */
public class EventRemovalStrategy extends TypedNotificationStrategy<EventRemovalContent.EventRemovalData> {

  protected EventRemovalStrategy(EventRemovalContent notificationContent, Context ctx) {
    super(notificationContent, ctx);
  }

  @Override
  public void handlePushNotification() {
    final NotificationContent<EventRemovalContent.EventRemovalData> notificationContent = getNotificationContent();

    final String eventId = notificationContent.getEventId();
    final String personId = notificationContent.getPersonId();
    // getData() is dereferenced on the calling thread, so a push without a data section throws
    // here before any task starts.
    final MessageInfo postRemovalMessage = notificationContent.getData().getPostRemovalMessage();

    String breadcrumb = "Requested event to remove: " + eventId + " / " + personId;
    PrireRoLog.i(TAG, breadcrumb);
    ReportingUtils.leaveBreadcrumb(breadcrumb);

    new AsyncTask<Void, Void, PrireRoEvent>() {

      @Override
      protected void onError(Throwable ex) {
        PrireRoLog.e(TAG, "Unable to get event for removal", ex);
      }

      @Override
      protected PrireRoEvent doInBackground(Void... params) throws KeyValueDb.KeyValueDbException, LocalDbTask.LocalDbException {
        PrireRoEvent eventToRemove = MeDoc.getMeDocSync().getEvent(eventId, personId);
        Verify.verifyNotNull(eventToRemove, "No event found for given eid/pid: " + eventId + "/" + personId);
        return eventToRemove;
      }

      @Override
      protected void onSuccess(PrireRoEvent eventToRemove) {
        // Removal starts only from the lookup task's success callback, after the event has been
        // verified non-null.
        new RemoveEventTask.RemoveEventAndResetUiTask() {
          @Override
          protected void onSuccess(Boolean success) {
            // The base class's success handling runs first; the message feedback is added after
            // it.
            super.onSuccess(success);

            if (postRemovalMessage != null) {
              String title = postRemovalMessage.getTitle();
              String message = postRemovalMessage.getBody();
              // A failed removal always falls back to the system notification, even while the app
              // is visible. So does a successful removal while AppHelper reports the app as not
              // visible.
              if (success && AppHelper.INSTANCE.isVisible()) {
                new SimpleDialog().showSelf(title, message);
              } else {
                NotificationHelper.getInstance().displayNotification(NotificationHelper.Priority.HIGH, title, message);
              }
            } else {
              // With no message, the removal still completes; only the user feedback is skipped,
              // and the gap is logged.
              PrireRoLog.e(TAG, eventToRemove.getEventId() + " event was removed, but message data is missing -> no UI feedback");
            }
          }
        }.safelyExecute(eventToRemove);
      }
    }.execute();
  }

}
