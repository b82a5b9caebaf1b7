/*
 * Defines the event names scripts use when registering listeners. fromEventString needs an exact,
 * case-sensitive match and falls back to UNDEFINED, which addEventListener rejects. An empty
 * string or null also yields UNDEFINED, since no named value equals them.
 */
package com.prirero.android.appscripts.core.model;

public enum BeaconEvent {

    START("start"),
    STOP("stop"),
    ERROR("error"),
    RANGE("range"),
    UNDEFINED("");

    final String value;

    BeaconEvent(String value) {
        this.value = value;
    }

    public static BeaconEvent fromEventString(String value) {
        for (BeaconEvent event : BeaconEvent.values()) {
            if (event.getValue().equals(value)) {
                return event;
            }
        }
        return UNDEFINED;
    }

    public String getValue() {
        return value;
    }
}
