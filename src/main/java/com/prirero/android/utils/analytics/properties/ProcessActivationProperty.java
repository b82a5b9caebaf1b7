/*
 * Holds the timings of an activation run, each an Integer that may be null, on top of the timed
 * base fields. It also holds whether the app went to the background in the meantime. The overall
 * duration is not stored but derived from the three parts on each call.
 */
package com.prirero.android.utils.analytics.properties;

/*
  Set of parameters which define which a time which process takes during replication and a time default kickbacks processing.
 */

public class ProcessActivationProperty extends TimedProperty implements AnalyticEventProperty {

    public static final String APP_WAS_BACKGROUNDED_PROPERTY = "app_was_backgrounded";
    public static final String OVERALL_DURATION_PROPERTY = "duration";
    public static final String KICKBACK_DURATION_PROPERTY = "kickback_duration";
    public static final String VIEWCALCULATION_DURATION_PROPERTY = "viewCalculation_duration";
    public static final String REPLICATION_DURATION_PROPERTY = "replication_duration";

    private Integer kickbackDuration;
    private Integer viewCalculationDuration;
    private Integer replicationDuration;
    private Boolean appWasBackgrounded;

    public Integer getKickbackDuration() {
        return kickbackDuration;
    }

    /**
     * Sums the three parts only when all are set: 120, 300 and 80 give 500. If any part is null,
     * the result is null. Integer addition wraps on overflow.
     */
    public Integer getOverallDuration() {
        return kickbackDuration != null && replicationDuration != null && viewCalculationDuration != null
                ? kickbackDuration + replicationDuration + viewCalculationDuration : null;
    }

    public Integer getReplicationDuration() {
        return replicationDuration;
    }

    public Integer getViewCalculationDuration() {
        return viewCalculationDuration;
    }

    public void setAppWasBackgrounded(Boolean appWasBackgrounded) {
        this.appWasBackgrounded = appWasBackgrounded;
    }

    public void setKickbackDuration(Integer kickbackDuration) {
        this.kickbackDuration = kickbackDuration;
    }

    public void setReplicationDuration(Integer replicationDuration) {
        this.replicationDuration = replicationDuration;
    }

    public void setViewCalculationDuration(Integer viewCalculationDuration) {
        this.viewCalculationDuration = viewCalculationDuration;
    }

    /**
     * Unboxes the stored Boolean, so setAppWasBackgrounded must first be given a non-null value or
     * this throws NullPointerException.
     */
    public boolean wasAppBackgrounded() {
        return appWasBackgrounded;
    }

}
