package com.prirero.android.services.gcm.content;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.base.MoreObjects;
import com.prirero.android.models.TargetEventInfo;
import com.prirero.android.services.gcm.NotificationType;

/**
 * Root data structure with all the data possibly provided by GCM message.<br/>
 * Actual content of the notification is in the {@link NotificationContent#data} field, with
 * structure specific for each {@link NotificationType}.
 * <p/>
 * Data structure is built up using jackson.<br/>
 * Jackson object mapper is using the {@link NotificationContent#NOTIFICATION_TYPE_PROPERTY_NAME}
 * property as a discriminator to select a specific subclass of this class while reading. <br/>
 * That property should be one of the {@link NotificationType.Constants} values correspondingly.
 * <p/>
 * The subclasses are listed in the
 * {@link com.fasterxml.jackson.annotation.JsonSubTypes} annotation of this class.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = NotificationContent.NOTIFICATION_TYPE_PROPERTY_NAME,
    defaultImpl = UndefinedNotificationContent.class,
    visible = true)
@JsonSubTypes({
    // Each name must equal a NotificationType.Constants value so that the discriminator and
    // fromString agree. A type string with no entry here falls back to
    // UndefinedNotificationContent.
    @JsonSubTypes.Type(name = NotificationType.Constants.event_removal, value = EventRemovalContent.class),
    @JsonSubTypes.Type(name = NotificationType.Constants.live_app_script, value = LiveAppScriptContent.class),
    @JsonSubTypes.Type(name = NotificationType.Constants.display_notification, value = DisplayMessageContent.class),
    @JsonSubTypes.Type(name = NotificationType.Constants.in_app_notification, value = InAppNotificationContent.class),
    })
public class NotificationContent<D extends NotificationContent.NotificationData> extends TargetEventInfo {

  // Changing this key breaks both subtype selection and setNotificationTypePersistent, because
  // both read the same JSON property.
  public static final String NOTIFICATION_TYPE_PROPERTY_NAME = "notification_type";

  // Set only through setNotificationTypePersistent. visible = true is needed so that Jackson
  // passes the discriminator on to that setter.
  NotificationType notificationType;
  D data;

  public D getData() {
    return data;
  }

  @JsonProperty("data")
  void setData(D data) {
    this.data = data;
  }

  // Ignored for writing. The enum is filled by the string setter, and auto-detection of fields and
  // getters is switched off.
  @JsonIgnore
  public NotificationType getNotificationType() {
    return notificationType;
  }

  @JsonProperty(NOTIFICATION_TYPE_PROPERTY_NAME)
  void setNotificationTypePersistent(String notificationType) {
    // Unknown strings become UNDEFINED here and do not cause an error.
    this.notificationType = NotificationType.fromString(notificationType);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("notificationType", notificationType)
        .add("eventId", getEventId())
        .add("personId", getPersonId())
        .add("data", data)
        .toString();
  }

  // Base for the payload types. It has no fields, so the default subtype carries no payload.
  public static class NotificationData {

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
          .toString();
    }
  }

}
