package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDocument;

/**
 * Timings of one activation (kickbacks, replication and view indexing, in seconds) with the
 * network it ran on, stored in the event database and reported to analytics.
 */
public class ActivationStats extends PrireRoDocument {

    private static final long serialVersionUID = 6188394770938104622L;

    @JsonProperty("fp_type")
    public String fpType = "activation_stats";

    @JsonProperty("fp_owner")
    public String fpOwner;

    @JsonProperty("event_uuid")
    public String eventUuid;

    @JsonProperty("network_type")
    public String networkType;

    @JsonProperty("app_was_backgrounded")
    public boolean appWasBackgrounded;

    /**
     * Epoch seconds taken when the object is created, not when it is stored.
     */
    @JsonProperty("timestamp")
    public long timestamp = System.currentTimeMillis() / 1000;

    @JsonProperty("durations")
    public Durations durations = new Durations();

    /**
     * Durations that were not measured stay null.
     */
    public void setDurations(Integer kickbacks, Integer replication, Integer viewsCalculation) {
        // Replaces the Durations object rather than editing it, so a Durations handed out earlier
        // keeps its old values.
        durations = new Durations();
        durations.kickbacks = kickbacks;
        durations.replication = replication;
        durations.viewsCalculation = viewsCalculation;
    }

    public static class Durations implements java.io.Serializable {
        private static final long serialVersionUID = -1937528000353196262L;

        @JsonProperty("kickbacks")
        public Integer kickbacks;

        @JsonProperty("replication")
        public Integer replication;

        @JsonProperty("views_calculation")
        public Integer viewsCalculation;
    }
}
