/*
 * Holds the data section of an in-app notification push: a name read from notification_name and a
 * free-form map read from data. InAppNotificationStrategy puts both into a local broadcast.
 */
package com.prirero.android.services.gcm.content;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;

public class InAppNotificationContent extends NotificationContent<InAppNotificationContent.InAppNotificationData> {

  public static class InAppNotificationData extends NotificationContent.NotificationData {

    /**
     * Declared as LinkedHashMap so Jackson fills a map that keeps the keys in the order they
     * appeared in the JSON object.
     */
    LinkedHashMap<String, Object> notificationData;
    String notificationName;

    public LinkedHashMap<String, Object> getNotificationData() {
      return notificationData;
    }

    @JsonProperty("data")
    public void setNotificationData(LinkedHashMap<String, Object> notificationData) {
      this.notificationData = notificationData;
    }

    public String getNotificationName() {
      return notificationName;
    }

    @JsonProperty("notification_name")
    public void setNotificationName(String notificationName) {
      this.notificationName = notificationName;
    }
  }

}
