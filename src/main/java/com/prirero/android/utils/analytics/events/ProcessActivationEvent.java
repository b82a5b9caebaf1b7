/*
 * Builds the event reported after an activation run. It copies the kickback, view-calculation and
 * replication durations and the backgrounded flag from ActivationStats into a
 * ProcessActivationProperty. That property replaces the default one, so getProperty can cast to
 * it.
 */
package com.prirero.android.utils.analytics.events;

import com.prirero.android.models.ActivationStats;
import com.prirero.android.utils.analytics.properties.ProcessActivationProperty;

/*
   Defines information posted to Analytic provider in the moment of successfully event replication process.
*/

public class ProcessActivationEvent extends Event implements AnalyticEvent {
    private static final String PROCESS_EVT_TYPE = "process_activation_evt";

    public ProcessActivationEvent(ActivationStats stats) {
        super(PROCESS_EVT_TYPE);
        initProperty(stats);
    }

    private void initProperty(ActivationStats stats) {
        // stats and its durations object must be non-null, because their fields are read directly.
        ProcessActivationProperty processActivationProperty = new ProcessActivationProperty();
        processActivationProperty.setKickbackDuration(stats.durations.kickbacks);
        processActivationProperty.setViewCalculationDuration(stats.durations.viewsCalculation);
        processActivationProperty.setReplicationDuration(stats.durations.replication);
        processActivationProperty.setAppWasBackgrounded(stats.appWasBackgrounded);
        super.setProperty(processActivationProperty);
    }

    @Override
    public ProcessActivationProperty getProperty() {
        return (ProcessActivationProperty) super.getProperty();
    }
}
