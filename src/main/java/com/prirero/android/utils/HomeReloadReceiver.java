package com.prirero.android.utils;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.sync.SyncFragment;
import com.prirero.android.models.PrireRoEvent;

import java.util.List;

/**
 * Reloads the active event's home once the home's data source has loaded: the home is built anew
 * through the sync screen, as when one of the home's reload triggers fires.
 */
public final class HomeReloadReceiver {

    private static final String TAG = HomeReloadReceiver.class.getSimpleName();

    private HomeReloadReceiver() {
    }

    /**
     * The loaded data is only counted for the log and its content is not used; null counts as 0.
     */
    public static void handleLoadedSource(List data) {
        final PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();
        if (activeEvent == null) {
            PrireRoLog.w(TAG, "Home source loaded without an active event, nothing to reload");
            return;
        }

        PrireRoLog.v(TAG, "Home source loaded (" + (data == null ? 0 : data.size()) + " items), reloading home");
        // The home is rebuilt through the sync screen with the active event as its pending event.
        SyncFragment.startSyncFragmentWithPendingEvent(activeEvent);
    }
}
