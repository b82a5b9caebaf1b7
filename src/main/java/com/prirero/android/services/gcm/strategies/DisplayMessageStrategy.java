/*
 * Handles a display-notification push on the computation scheduler. The content is validated,
 * logged, and offered to an optional handle-message script. Unless the script consumes it, the
 * content is shown through NotificationHelper. Any exception from validation reaches the error
 * callback, so nothing is displayed. The filter step turns the Single into a Maybe, so a consumed
 * message completes without reaching displayMessage.
 */
package com.prirero.android.services.gcm.strategies;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.google.common.base.Verify;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.services.gcm.content.DisplayMessageContent;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class DisplayMessageStrategy extends TypedNotificationStrategy<DisplayMessageContent.MessageData> {

  protected DisplayMessageStrategy(DisplayMessageContent notificationContent, Context ctx) {
    super(notificationContent, ctx);
  }

  /**
   * Counts the message as missing when either the notification script info or the message is null.
   * Either gap means the notification cannot be built.
   */
  private boolean isMessageDataMissing(DisplayMessageContent.MessageData messageData) {
    return messageData.getNotificationJsInfo() == null || messageData.getMessage() == null;
  }

  private void logIncomingMessage(NotificationContent<DisplayMessageContent.MessageData> notificationContent) {
    String breadcrumb = "Recieved message for: "
        + notificationContent.getEventId() + " / " + notificationContent.getPersonId()
        + ", id: " + notificationContent.getData().getNotificationId();

    PrireRoLog.i(TAG, breadcrumb);
    ReportingUtils.leaveBreadcrumb(breadcrumb);
  }

  /**
   * Performs a blocking local event lookup, so it must stay off the main thread. Throwing here
   * ends the chain before logging or display.
   */
  @WorkerThread
  private void validate(NotificationContent<DisplayMessageContent.MessageData> notificationContent)
      throws KeyValueDb.KeyValueDbException, LocalDbTask.LocalDbException {
    DisplayMessageContent.MessageData messageData = notificationContent.getData();

    if (messageData == null) {
      throw new IllegalArgumentException("Got app scripts push without the data: " + notificationContent);
    }

    String eventId = notificationContent.getEventId();
    String personId = notificationContent.getPersonId();

    boolean isMessageDataMissing = isMessageDataMissing(messageData);
    boolean isHandleMessageJsMissing = messageData.getHandleMessageJsInfo() == null;
    // && binds tighter than ||. The push is therefore rejected when either id is null, or when
    // both the displayable message and the handle script are absent. A push carrying only a handle
    // script passes.
    if (eventId == null || personId == null || isMessageDataMissing && isHandleMessageJsMissing) {
      throw new IllegalArgumentException("Malformed push app scripts data: " + notificationContent);
    }

    // Ensure that we have a repl doc for this event
    Verify.verifyNotNull(MeDoc.getMeDocSync().getEvent(eventId, personId), "No event found for given eid/pid: " + eventId + "/" + personId);
  }

  /**
   * Reached only after validate passed and handleMessage returned false, which rules out missing
   * data, so the message and the script info are both non-null here.
   */
  public void displayMessage(NotificationContent<DisplayMessageContent.MessageData> notificationContent) {
    DisplayMessageContent.MessageData data = notificationContent.getData();
    NotificationHelper.getInstance().displayNotification(
        data.getNotificationId(),
        data.getMessage(),
        data.getNotificationJsInfo(),
        notificationContent);
  }

  /**
   * Returns true when a script consumed the message, or when the message cannot be displayed
   * anyway, so that it is not displayed.
   */
  @WorkerThread
  public boolean handleMessage(NotificationContent<DisplayMessageContent.MessageData> notificationContent) {
    DisplayMessageContent.MessageData messageData = notificationContent.getData();

    AppScriptInfo handleMessageJsInfo = messageData.getHandleMessageJsInfo();
    boolean isHandled = false;

    // The script runs only when one is given and the event is active. Otherwise isHandled stays
    // false, and only missing data can suppress display.
    if (handleMessageJsInfo != null
        && EventHelper.isEventActive(notificationContent.getEventId(), notificationContent.getPersonId())) {
      try {
        // The script receives the message under the name "message". Its result goes through
        // CouchTyper.toBoolean with false as the default, and true means the script consumed the
        // message.
        boolean handledResult = CouchTyper.toBoolean(AsExecutors.getInstance().runScriptSynchronously(handleMessageJsInfo, "message", messageData.getMessage()), false);
        isHandled = handledResult;
      } catch (Throwable e) {
        PrireRoLog.w(TAG, "Unable to handle-message js: " + handleMessageJsInfo.getJsPath(), e);

        // Hide the message when its data is missing
        if (isMessageDataMissing(messageData)) {
          isHandled = true;
        }
      }
    }

    // Example: the script returns false but the notification script info is null. Then isHandled
    // is false and the data is missing, so this returns true and the filter drops the message
    // instead of displaying incomplete data.
    return isHandled || isMessageDataMissing(messageData);
  }

  @Override
  public void handlePushNotification() {
    // validate must run before logIncomingMessage, because logging dereferences getData() and
    // validate is what rejects a push without data.
    Single.just(getNotificationContent())
        .subscribeOn(Schedulers.computation())
        .doOnSuccess(this::validate)
        .doOnSuccess(this::logIncomingMessage)
        .filter(itemToMapTo -> !handleMessage(itemToMapTo))
        .subscribe(this::displayMessage,
            error -> PrireRoLog.e(TAG, "Unable to display notification", error));
  }
}
