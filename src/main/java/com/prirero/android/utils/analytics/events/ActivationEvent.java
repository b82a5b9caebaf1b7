package com.prirero.android.utils.analytics.events;

/*
  Defines information posted to Analytic provider in the moment of successfully user activation.
 */

public class ActivationEvent extends Event implements AnalyticEvent {
    private static final String ACTIVATION_EVENT = "activate_evt";

    /**
     * The three setters overwrite the values EventProperty read from the active event, so the
     * caller's ids and brand are what get sent.
     */
    public ActivationEvent(String eventId, String participantId, String brand) {
        super(ACTIVATION_EVENT);
        getProperty().setEventId(eventId);
        getProperty().setParticipantId(participantId);
        getProperty().setBrand(brand);
    }

}
