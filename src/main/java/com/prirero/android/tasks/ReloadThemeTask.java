/*
 * Rebuilds the theme from the active event's local database. It clears the font cache, loads the
 * "theme" document into ThemeHelper, or falls back to the bundled theme on IOException, and then
 * broadcasts a local theme-updated intent in either case so listeners can refresh.
 */
package com.prirero.android.tasks;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;

/**
 *  Loads theme from local database and reapplies in theme instance.
 */
public class ReloadThemeTask extends LocalDbTask<PrireRoEvent, Void, Void> {

    private PrireRoDatabase eventDatabase;

    public ReloadThemeTask() {
        super();
        // The database is taken from the active event when the task is constructed, so an active
        // event must exist at that point. The event passed to doInBackground is not used.
        eventDatabase = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();
    }

    @Override
    protected Void doInBackground(PrireRoEvent... prireRoEvents) {
        final ThemeHelper themeHelper = ThemeHelper.getInstance();
        themeHelper.clearFontCache();

        try {
            JsonNode theme = eventDatabase.get(JsonNode.class, "theme");
            themeHelper.loadEventTheme(new EventTheme(theme,false));
        } catch (IOException e) {
            PrireRoLog.e(TAG, "Unable to load event's theme. Loading bundled instead. " + e.getMessage());
            themeHelper.resetEventTheme();
        }

        final Intent intent = new Intent("com.prirero.android.services.ChangesFeed.THEME_UPDATED_ACTION");
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(intent);
        return null;
    }
}
