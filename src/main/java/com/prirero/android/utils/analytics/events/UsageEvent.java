package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.TimedProperty;

/*
  Defines information posted to Analytic provider about how long user used the app: the first add
  starts the clock, the next one stops it and sends the duration.
 */

public class UsageEvent extends TimedEvent implements AnalyticEvent {
    private static final String USAGE_EVT_TYPE = "usage_evt";

    public UsageEvent() {
        // No property is set here, so getProperty's cast throws ClassCastException unless the
        // property in place is a TimedProperty.
        super(USAGE_EVT_TYPE);
    }

    @Override
    public TimedProperty getProperty() {
        return (TimedProperty) super.getProperty();
    }

}
