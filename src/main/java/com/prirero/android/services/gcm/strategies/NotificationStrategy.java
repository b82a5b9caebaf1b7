/*
 * Turns a push payload into the strategy object that handles it, and leaves the work to that
 * subclass's handlePushNotification. A payload with a json_content string is parsed into a content
 * object whose type picks the subclass, and any unlisted type gets the undefined strategy. A
 * payload without json_content goes to the legacy strategy. JSON that fails to parse is logged and
 * replaced with undefined content instead of throwing.
 */
package com.prirero.android.services.gcm.strategies;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.services.gcm.NotificationType;
import com.prirero.android.services.gcm.content.DisplayMessageContent;
import com.prirero.android.services.gcm.content.EventRemovalContent;
import com.prirero.android.services.gcm.content.InAppNotificationContent;
import com.prirero.android.services.gcm.content.LiveAppScriptContent;
import com.prirero.android.services.gcm.content.NotificationContent;
import com.prirero.android.services.gcm.content.UndefinedNotificationContent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

public abstract class NotificationStrategy {

    /**
     * Subclasses log under this shared tag, so all their log lines read NotificationStrategy.
     */
    protected static final String TAG = NotificationStrategy.class.getSimpleName();
    /**
     * Read once when the class loads, so the application instance must exist before any strategy
     * is used.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    protected final Context ctx;

    protected NotificationStrategy(Context ctx) {
        this.ctx = ctx;
    }

    public static NotificationStrategy from(Bundle data, Context context) {
        NotificationStrategy notificationStrategy;
        final String notificationJson = data.getString("json_content");

        if (notificationJson != null) {
            final NotificationContent notificationContent = readAsNotificationContent(notificationJson);
            final NotificationType notificationType = notificationContent.getNotificationType();

            // Each branch narrows the content with the unchecked cast below, so the content class
            // must match its type field, or the assignment throws ClassCastException.
            switch (notificationType) {
                case DISPLAY_NOTIFICATION:
                    DisplayMessageContent displayMessageContent = cast(notificationContent);
                    notificationStrategy = new DisplayMessageStrategy(displayMessageContent, context);
                    break;
                case LIVE_APP_SCRIPT:
                    LiveAppScriptContent liveAppScriptContent = cast(notificationContent);
                    notificationStrategy = new LiveAppScriptStrategy(liveAppScriptContent, context);
                    break;
                case EVEN_REMOVAL:
                    EventRemovalContent eventRemovalContent = cast(notificationContent);
                    notificationStrategy = new EventRemovalStrategy(eventRemovalContent, context);
                    break;
                case IN_APP_NOTIFICATION:
                    InAppNotificationContent inAppNotificationContent = cast(notificationContent);
                    notificationStrategy = new InAppNotificationStrategy(inAppNotificationContent, context);
                    break;
                default:
                    notificationStrategy = new UndefinedNotificationStrategy(data, context);
                    break;
            }
        } else {
            // Pushes without json content are handled in the legacy format
            notificationStrategy = new LegacyNotificationStrategy(data, context);
        }
        return notificationStrategy;
    }

    /**
     * Uses the shared mapper from ObjectMapperFactory. Jackson reports both malformed JSON and
     * mapping failures as IOException, and either one yields an UndefinedNotificationContent.
     */
    protected static NotificationContent readAsNotificationContent(@NonNull String json) {
        Verify.verifyNotNull(json, "Json content string is required");

        ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();

        NotificationContent result;
        try {
            result = objectMapper.readValue(json, NotificationContent.class);
        } catch (IOException e) {
            PrireRoLog.e(TAG, "Unable to read json data.", e);
            result = new UndefinedNotificationContent();
        }

        return result;
    }

    /**
     * Unchecked: the cast to T is erased, so a wrong type fails only at the caller's assignment,
     * as a ClassCastException.
     */
    protected static <T extends NotificationContent> T cast(NotificationContent content) {
        return (T) content;
    }

    /**
     * Each subclass does its work here; from only builds the strategy and never calls this method.
     */
    public abstract void handlePushNotification();
}
