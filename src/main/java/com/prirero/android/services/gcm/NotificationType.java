/*
 * Maps the notification type string carried in a push payload to an enum constant. The nested
 * Constants class holds the same strings as compile-time constants, which NotificationContent uses
 * as its Jackson subtype names.
 */
package com.prirero.android.services.gcm;

import com.google.common.base.Objects;

/**
 * Notifications may contain some string identifying notification type that should be mapped to {@link NotificationType}.
 */
public enum NotificationType {

  EVEN_REMOVAL(Constants.event_removal),
  LIVE_APP_SCRIPT(Constants.live_app_script),
  DISPLAY_NOTIFICATION(Constants.display_notification),
  IN_APP_NOTIFICATION(Constants.in_app_notification),
  /**
   * UNDEFINED holds null, so fromString(null) matches it inside the loop through Objects.equal,
   * not only through the fallback.
   */
  UNDEFINED(null);

  private final String typeString;

  NotificationType(String typeString) {

    this.typeString = typeString;
  }

  /**
   * Scans all constants in declaration order with an exact, case-sensitive comparison, so
   * "Event_Removal" or an unknown string yields UNDEFINED.
   */
  public static NotificationType fromString(String typeString) {

    for (NotificationType notificationType : values()) {
      if (Objects.equal(notificationType.typeString, typeString)) {
        return notificationType;
      }
    }

    return UNDEFINED;
  }

  public static class Constants {
    public static final String event_removal = "event_removal";
    public static final String live_app_script = "live_app_script";
    public static final String display_notification = "display_notification";
    public static final String in_app_notification = "in_app_notification";
  }
}
