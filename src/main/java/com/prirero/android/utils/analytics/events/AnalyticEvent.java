package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.AnalyticEventProperty;

/*
    Anything that can be posted to an analytics provider: a name and a set of properties.
 */

public interface AnalyticEvent {

    String getEventName();

    /**
     * Subclasses narrow this return type to their own property class.
     */
    AnalyticEventProperty getProperty();

    void setEventName(String eventName);

    void setProperty(AnalyticEventProperty property);
}
