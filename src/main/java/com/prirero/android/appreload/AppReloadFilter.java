/*
 * Builds an IntentFilter that matches only intents tagged with the app-reload category, so
 * receivers registered with it ignore intents sent without that category.
 */
package com.prirero.android.appreload;

import android.content.IntentFilter;

import com.prirero.android.utils.ReloadTriggers;

public class AppReloadFilter extends IntentFilter {

    /**
     * Each doc id, fp type and timer or in-app notice name becomes an action, matching the action
     * strings that DocChangedIntent and InAppNotificationIntent put on their intents.
     */
    public AppReloadFilter(ReloadTriggers reloadTriggers) {
        for (String docId : reloadTriggers.getDocIds())
            addAction(docId);

        for (String fpType : reloadTriggers.getFpTypes())
            addAction(fpType);

        for (String notice : reloadTriggers.getTimersAndInAppNotices())
            addAction(notice);

        // Added after the actions in every constructor, because a filter with a category rejects
        // any intent that lacks it.
        addCategory(AppReloadIntent.APP_RELOAD_CATEGORY);
    }

    public AppReloadFilter() {
        super();
        addCategory(AppReloadIntent.APP_RELOAD_CATEGORY);
    }

    public AppReloadFilter(String action) {
        super(action);
        addCategory(AppReloadIntent.APP_RELOAD_CATEGORY);
    }

    public AppReloadFilter(String action, String dataType) throws MalformedMimeTypeException {
        super(action, dataType);
        addCategory(AppReloadIntent.APP_RELOAD_CATEGORY);
    }

    public AppReloadFilter(IntentFilter o) {
        super(o);
        addCategory(AppReloadIntent.APP_RELOAD_CATEGORY);
    }
}
