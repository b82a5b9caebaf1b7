package com.prirero.android.utils.analytics.events;

/*
   Defines information posted to Analytic provider in the moment user leaves the loading of an
   event before its replication process finished.
*/

public class ProcessActivationCanceledEvent extends Event implements AnalyticEvent {
    /**
     * This is used as the event name even though the constant ends in _TYPE. The class sets no
     * property of its own.
     */
    private static final String PROCESS_CANCELED_EVT_TYPE = "process_activation_canceled_evt";

    public ProcessActivationCanceledEvent() {
        super(PROCESS_CANCELED_EVT_TYPE);
    }

}
