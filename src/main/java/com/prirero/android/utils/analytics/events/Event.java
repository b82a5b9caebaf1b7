/*
 * Base analytics event that pairs a mutable event name with a property object. Each subclass
 * passes its own name to the constructor and usually replaces the default property with a more
 * specific subtype through setProperty. It then narrows getProperty with a cast.
 */
package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.AnalyticEventProperty;
import com.prirero.android.utils.analytics.properties.EventProperty;

/*
    Basic event fired to analytics provider.
    Sent to backend at the moment when happened.
 */

public class Event implements AnalyticEvent {

    private String eventName;

    private AnalyticEventProperty properties;

    public Event(String eventName) {
        this.eventName = eventName;
        this.properties = new EventProperty();
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    public AnalyticEventProperty getProperty() {
        return properties;
    }

    @Override
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public void setProperty(AnalyticEventProperty property) {
        this.properties = property;
    }
}
