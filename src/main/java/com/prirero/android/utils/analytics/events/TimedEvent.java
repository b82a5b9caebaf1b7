package com.prirero.android.utils.analytics.events;

import com.google.common.base.Objects;
import com.prirero.android.utils.analytics.properties.TimedProperty;

/*
    Event which can change its properties values in during its lifecycle.
    Sent to backend at a time when its owner asked.
 */

public class TimedEvent extends Event implements AnalyticEvent {

    public TimedEvent(String eventName) {
        super(eventName);
        super.setProperty(new TimedProperty());
    }

    /**
     * Equality and hash are based on the event name only, so timed events that share a name count
     * as duplicates.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimedEvent)) return false;
        Event event = (TimedEvent) o;
        return Objects.equal(getEventName(), event.getEventName());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getEventName());
    }

}
