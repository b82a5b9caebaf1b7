/*
 * Forwards an in-app notification push to the rest of the app as a local broadcast carrying the
 * notification name and data map. A push for an event that is not active is logged as a warning
 * but is still broadcast.
 */
package com.prirero.android.services.gcm.strategies;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.appreload.intents.InAppNotificationIntent;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.services.gcm.content.InAppNotificationContent;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.utils.PrireRoLog;

public class InAppNotificationStrategy extends TypedNotificationStrategy<InAppNotificationContent.InAppNotificationData> {

  /**
   * Field initialisers run after the superclass constructor returns, so mApp is read only once
   * that constructor has finished.
   */
  private final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mApp);

  protected InAppNotificationStrategy(InAppNotificationContent notificationContent, Context ctx) {
    super(notificationContent, ctx);
  }

  @Override
  public void handlePushNotification() {
    NotificationContent<InAppNotificationContent.InAppNotificationData> content = getNotificationContent();

    // The check does not return, so the broadcast below is sent either way.
    if (!EventHelper.isEventActive(content.getEventId(), content.getPersonId())) {
      PrireRoLog.w(TAG, "Got data update for not current event: " + content);
    }

    InAppNotificationContent.InAppNotificationData data = content.getData();

    InAppNotificationIntent intent = new InAppNotificationIntent(data.getNotificationName(), data.getNotificationData());
    broadcastManager.sendBroadcast(intent);
  }
}
