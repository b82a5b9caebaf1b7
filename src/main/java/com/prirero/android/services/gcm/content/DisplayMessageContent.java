/*
 * Holds the data section of a display-notification push. It carries the message, the script info
 * used when the notification is shown, an optional script that may consume the message, and a
 * notification id. Jackson fills these through the annotated setters, which are package-private
 * except for the id setter. DisplayMessageStrategy then reads them through the public getters.
 */
package com.prirero.android.services.gcm.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.prirero.android.models.AppScriptInfo;

public class DisplayMessageContent extends NotificationContent<DisplayMessageContent.MessageData> {

  public static class MessageData extends NotificationContent.NotificationData {

    MessageInfo message;
    AppScriptInfo notificationJsInfo;
    AppScriptInfo handleMessageJsInfo;
    private String notificationId;

    public AppScriptInfo getHandleMessageJsInfo() {
      return handleMessageJsInfo;
    }

    @JsonProperty("handle_message_app_script")
    void setHandleMessageJsInfo(AppScriptInfo handleMessageJsInfo) {
      this.handleMessageJsInfo = handleMessageJsInfo;
    }

    public MessageInfo getMessage() {
      return message;
    }

    @JsonProperty("message")
    void setMessage(MessageInfo message) {
      this.message = message;
    }

    /**
     * The JSON key is notification_group_id. Its value is what DisplayMessageStrategy passes to
     * NotificationHelper as the notification id.
     */
    @JsonProperty("notification_group_id")
    public void setNotificationId(String id) {
      notificationId = id;
    }

    public String getNotificationId() {
      return notificationId;
    }

    public AppScriptInfo getNotificationJsInfo() {
      return notificationJsInfo;
    }

    @JsonProperty("notification_app_script")
    void setNotificationJsInfo(AppScriptInfo notificationJsInfo) {
      this.notificationJsInfo = notificationJsInfo;
    }

    /**
     * The labels differ from the field names: notificationJsInfo prints as appScripts and message
     * prints as nonActiveEventMessage. handleMessageJsInfo and notificationId are not printed.
     */
    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
          .add("appScripts", notificationJsInfo)
          .add("nonActiveEventMessage", message)
          .toString();
    }
  }

}
