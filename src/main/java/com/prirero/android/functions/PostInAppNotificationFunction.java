/*
 * Reads a name and a data map from the function parameters and sends them to in-app listeners as
 * an InAppNotificationIntent local broadcast. Parameters that cannot be read result in no
 * broadcast.
 */
package com.prirero.android.functions;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.intents.InAppNotificationIntent;

import java.util.LinkedHashMap;

class PostInAppNotificationFunction extends UIPrireRoFunction {

    private static final String TAG = PostInAppNotificationFunction.class.getSimpleName();

    @Override
    public void execute(Fragment root) {
        InAppNotificationParams notificationParams = getParameters(InAppNotificationParams.class);
        if (notificationParams == null) {
            return;
        }
        String name = notificationParams.getName();
        // Either value is null when its key is missing from the parameters and is passed on
        // unchanged.
        LinkedHashMap<String, Object> notificationData = notificationParams.getNotificationData();

        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance())
                .sendBroadcast(new InAppNotificationIntent(name, notificationData));
    }

    /**
     * JSON shape {"name": ..., "data": {...}}. A LinkedHashMap keeps the data keys in the order
     * the parser inserts them.
     */
    public static class InAppNotificationParams {
        @JsonProperty("name")
        String name;
        @JsonProperty("data")
        LinkedHashMap<String, Object> notificationData;

        public String getName() {
            return name;
        }

        public LinkedHashMap<String, Object> getNotificationData() {
            return notificationData;
        }
    }

}
