package com.prirero.android.utils.analytics.properties;

/*
    Parameters every analytics event carries, whatever its type.
 */

public interface AnalyticEventProperty {

    String getBrand();

    String getEnvironment();

    String getEventId();

    String getParticipantId();

    /**
     * False when the active event or the application could not give every base value.
     */
    boolean isFullyInitialized();

    /**
     * The setters fill the base values that isFullyInitialized reports on.
     */
    void setBrand(String brand);

    void setEnvironment(String environment);

    void setEventId(String eventId);

    void setParticipantId(String participantId);
}
