package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.TimedProperty;

/*
    Event which can change its properties values in during its lifecycle.
    Sent to backend at a time when controlling entity asked.

 */

public class PendingEvent extends Event implements AnalyticEvent {
    /**
     * Every pending event has the same hash code, so hash-based collections keep them in one
     * bucket and tell them apart through equals.
     */
    private static final int CONSTANT_HASH = PendingEvent.class.getSimpleName().hashCode();

    public PendingEvent(String eventName) {
        super(eventName);
        super.setProperty(new TimedProperty());
    }

    @Override
    public int hashCode() {
        return CONSTANT_HASH;
    }
}
