package com.prirero.android.services.gcm.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.prirero.android.models.AppScriptInfo;

/**
 * Data structure with all the info required for live platform updates. <br/>
 * Internally it relies on jackson object mapper, so structure and all the members should be
 * annotated in a correct way to provide functioning deserialization.
 */
public class LiveAppScriptContent extends NotificationContent<LiveAppScriptContent.LiveAppScriptsData> {

  /**
   * Read from the "data" object of a push whose notification_type is "live_app_script".
   */
  public static class LiveAppScriptsData extends NotificationContent.NotificationData {

    AppScriptInfo appScriptInfo;
    MessageInfo nonActiveEventMessage;

    public AppScriptInfo getAppScriptInfo() {
      return appScriptInfo;
    }

    @JsonProperty("app_script")
    public void setAppScriptInfo(AppScriptInfo appScriptInfo) {
      this.appScriptInfo = appScriptInfo;
    }

    public MessageInfo getNonActiveEventMessage() {
      return nonActiveEventMessage;
    }

    /**
     * The JSON key is "message", as in DisplayMessageContent, although the field name differs.
     */
    @JsonProperty("message")
    void setNonActiveEventMessage(MessageInfo nonActiveEventMessage) {
      this.nonActiveEventMessage = nonActiveEventMessage;
    }

    /**
     * Labels the script as "appScripts" and the message as "nonActiveEventMessage", the same
     * labels DisplayMessageContent uses.
     */
    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
          .add("appScripts", appScriptInfo)
          .add("nonActiveEventMessage", nonActiveEventMessage)
          .toString();
    }
  }

}
