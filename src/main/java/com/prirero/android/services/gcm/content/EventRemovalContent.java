package com.prirero.android.services.gcm.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

/**
 * Selected by Jackson when notification_type is "event_removal". The event and person to remove
 * are the target event info of the content; the payload holds the message shown afterwards.
 */
public class EventRemovalContent extends NotificationContent<EventRemovalContent.EventRemovalData> {

  /**
   * This payload carries only the follow-up message; which event and person to remove come from
   * the content itself.
   */
  public static class EventRemovalData extends NotificationContent.NotificationData {

    /**
     * The JSON key is "message", as in the other payloads. It may be null, and then the event is
     * removed without any UI feedback.
     */
    MessageInfo postRemovalMessage;

    public MessageInfo getPostRemovalMessage() {
      return postRemovalMessage;
    }

    /**
     * The annotation maps the "message" key onto this field and lets Jackson use a package-private
     * setter.
     */
    @JsonProperty("message")
    void setPostRemovalMessage(MessageInfo postRemovalMessage) {
      this.postRemovalMessage = postRemovalMessage;
    }

    @Override
    public String toString() {
      // Lists only the message.
      return MoreObjects.toStringHelper(this)
          .add("postRemovalMessage", postRemovalMessage)
          .toString();
    }
  }

}
