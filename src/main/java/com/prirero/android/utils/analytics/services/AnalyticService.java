package com.prirero.android.utils.analytics.services;

import android.content.Context;

import com.prirero.android.utils.analytics.events.Event;

/*
    An analytics provider AnalyticManager sends its events to.
 */

public interface AnalyticService {

    /**
     * Returns true when the event was handed to the provider.
     */
    boolean track(Event event);

    /**
     * Returns true when the provider is ready to track.
     */
    boolean startService(Context context);

    /**
     * Returns true when the provider was running and has been stopped.
     */
    boolean stopService();

    /**
     * enableService and disableService return nothing, so callers read isEnabled to learn the
     * state.
     */
    boolean isEnabled();

    void enableService();

    void disableService();
}
