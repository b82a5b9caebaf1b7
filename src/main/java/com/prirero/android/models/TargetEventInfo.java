/*
 * Holds an event id and person id pair, read from the JSON keys eid and pid through
 * package-private setters or set directly by its constructors.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TargetEventInfo {
    private String eventId;
    private String personId;

    public String getEventId() {
        return eventId;
    }

    @JsonProperty("eid")
    void setEventId(String eid) {
        this.eventId = eid;
    }

    public String getPersonId() {
        return this.personId;
    }

    @JsonProperty("pid")
    void setPersonId(String pid) {
        this.personId = pid;
    }

    public TargetEventInfo() {}

    public TargetEventInfo(String eid, String pid) {
        this.eventId = eid;
        this.personId = pid;
    }

    /**
     * Reads the event's fields directly, so a null event throws NullPointerException.
     */
    public TargetEventInfo(PrireRoEvent event) {
        //We use the logic of the other constructor
        this(event.eventId, event.personId);
    }
}
