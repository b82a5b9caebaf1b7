package com.prirero.android.appreload.intents;

import com.prirero.android.appreload.AppReloadIntent;

import java.util.HashMap;

/**
 * Wraps an intent, indicating that an in-app notification has been fired.
 */
public class InAppNotificationIntent extends AppReloadIntent {

    public InAppNotificationIntent(String name, HashMap<String, Object> data) {
        // The name becomes the action that AppReloadFilter matches against notice names.
        super(name);
        putExtra("data", data);
    }

    public InAppNotificationIntent(String name) {
        // An empty map keeps "data" non-null, so the intent still counts as a fired notification.
        this(name, new HashMap<String, Object>());
    }
}
