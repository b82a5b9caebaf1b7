/*
 * Keeps the parsed content for strategies whose payload has a typed data section, so a subclass
 * reads it through getNotificationContent with D as its data type and needs no cast.
 */
package com.prirero.android.services.gcm.strategies;

import android.content.Context;

import com.prirero.android.services.gcm.content.NotificationContent;

public abstract class TypedNotificationStrategy<D extends NotificationContent.NotificationData> extends NotificationStrategy {

    private final NotificationContent<D> notificationContent;

    protected TypedNotificationStrategy(NotificationContent<D> notificationContent, Context ctx) {
        super(ctx);
        this.notificationContent = notificationContent;
    }

    protected NotificationContent<D> getNotificationContent() {
        return notificationContent;
    }
}
