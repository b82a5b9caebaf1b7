package com.prirero.android.utils.analytics.properties;

/*
  Base parameters plus the time, in seconds, an event lasted; AnalyticManager sets it when a
  timed or pending event is tracked.
 */

public class TimedProperty extends EventProperty implements AnalyticEventProperty {

    public static final String DURATION_PROPERTY = "duration";

    /**
     * Stays 0 until the event is tracked.
     */
    private long duration;

    public TimedProperty() {
        super();
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The value is in seconds. Passing milliseconds would make every reported time a thousand
     * times too long.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

}
