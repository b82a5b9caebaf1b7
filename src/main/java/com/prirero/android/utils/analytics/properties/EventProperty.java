/*
 * Holds the fields every event carries: platform, active event id, participant id and app
 * branding. Apart from the platform, these are read from the application singleton when the object
 * is built. A NullPointerException anywhere in that lookup is caught and logged, and the object is
 * then marked not fully initialized instead of failing. Setters let events such as ActivationEvent
 * overwrite the looked-up values.
 */
package com.prirero.android.utils.analytics.properties;

import com.prirero.android.PrireRoApplication;

import timber.log.Timber;

/*
    Base set of parameters included in all events.
 */

public class EventProperty implements AnalyticEventProperty {

    /**
     * Keys under which these four values are sent.
     */
    public static final String ENV_PROPERTY = "env";
    public static final String EID_PROPERTY = "eid";
    public static final String PID_PROPERTY = "pid";
    public static final String BRAND_PROPERTY = "branding";

    /**
     * Set by the field initializer before the constructor body runs. If it is null, the first
     * lookup throws and is caught below.
     */
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();

    private boolean isFullyInitialized;
    private String environment;
    private String eventId;
    private String participantId;
    private String brand;

    public EventProperty() {
        try {
            // Set first, so it stays android even when a later lookup throws. The fields after the
            // failing call stay null.
            this.environment = "android";
            this.eventId = prireRoApplication.getActiveEvent().getEventId();
            this.participantId = prireRoApplication.getActiveEvent().getMixPanelPidEventually();
            this.brand = prireRoApplication.getAppBranding();
            isFullyInitialized = true;
        } catch (NullPointerException e) {
            Timber.i("EventProperty constructor: " + e.toString());
            isFullyInitialized = false;
        }
    }

    @Override
    public String getBrand() {
        return brand;
    }

    @Override
    public String getEnvironment() {
        return environment;
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    @Override
    public String getParticipantId() {
        return participantId;
    }

    @Override
    public boolean isFullyInitialized() {
        return isFullyInitialized;
    }

    @Override
    public void setBrand(String brand) {
        this.brand = brand;
    }

    @Override
    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    @Override
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

}
