package com.prirero.android.utils.analytics.events;

/*
  Defines information posted to Analytic provider in the moment user exports a session to the
  device calendar.
 */

public class ExportCalendarEvent extends Event implements AnalyticEvent {
    /**
     * This is the event name the provider receives, so it must stay the same across releases.
     */
    private static final String EXPORT_CALENDAR_EVENT = "export_calendar_evt";

    public ExportCalendarEvent() {
        super(EXPORT_CALENDAR_EVENT);
    }

}
