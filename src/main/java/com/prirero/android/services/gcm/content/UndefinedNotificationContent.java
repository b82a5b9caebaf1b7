package com.prirero.android.services.gcm.content;

import com.prirero.android.services.gcm.NotificationType;

/**
 * Jackson's default subtype for a notification_type with no entry in the subtypes, and the result
 * of a push whose JSON fails to parse. It carries no payload; its type is UNDEFINED until the
 * discriminator setter (if any) runs, so the strategy switch always has a type to branch on.
 */
public class UndefinedNotificationContent extends NotificationContent<NotificationContent.NotificationData> {

  /**
   * Jackson builds this subtype through the no-argument constructor, so the type is set before any
   * setter can run.
   */
  public UndefinedNotificationContent() {
    this.notificationType = NotificationType.UNDEFINED;
  }

}
