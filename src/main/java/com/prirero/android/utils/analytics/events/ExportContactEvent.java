package com.prirero.android.utils.analytics.events;

/*
  Defines information posted to Analytic provider in the moment user exports a contact to the
  device contacts.
 */

public class ExportContactEvent extends Event implements AnalyticEvent {
    /**
     * This is the event name the provider receives, so it must stay the same across releases.
     */
    private static final String EXPORT_CONTACT_EVENT = "export_contact_evt";

    public ExportContactEvent() {
        super(EXPORT_CONTACT_EVENT);
    }

}
