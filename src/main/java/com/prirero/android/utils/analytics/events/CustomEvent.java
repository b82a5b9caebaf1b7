package com.prirero.android.utils.analytics.events;

import org.json.JSONObject;

/*
  Defines information posted to Analytic provider when an app script tracks its own label with its
  own set of properties.
 */

public class CustomEvent extends Event implements AnalyticEvent {

    private JSONObject customProperties;

    /**
     * The label is the event name; the properties are sent as they are, the base ones are added
     * to them when tracked.
     */
    public CustomEvent(String label, JSONObject customProperties) {
        super(label);
        // A null map becomes an empty object, so getCustomProperties never returns null.
        this.customProperties = customProperties != null ? customProperties : new JSONObject();
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }

}
