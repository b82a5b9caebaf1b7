/*
 * Handles pushes of unknown type by logging the raw payload as an error, and does nothing else.
 */
package com.prirero.android.services.gcm.strategies;

import android.content.Context;
import android.os.Bundle;

import com.prirero.android.utils.PrireRoLog;

public class UndefinedNotificationStrategy extends NotificationStrategy {

    private final String notification;

    protected UndefinedNotificationStrategy(Bundle data, Context context) {
        super(context);
        // The payload is turned into text at construction, so later changes to the Bundle don't
        // show up in the log.
        this.notification = data.toString();
    }

    @Override
    public void handlePushNotification() {
        PrireRoLog.e(TAG, "Unknown notification type. GCM data: " + notification);
    }
}
