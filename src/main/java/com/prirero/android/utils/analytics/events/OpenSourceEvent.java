package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.NavProperty;

/*
  Defines information posted to Analytic provider about the time user spent on the open source
  licences screen: added once when it opens and once when it closes.
 */

public class OpenSourceEvent extends TimedEvent implements AnalyticEvent {
    private static final String NAV_EVT_TYPE = "nav_evt";
    private static final String NAV_OPEN_SOURCE_ID = "nav_open_source";

    public OpenSourceEvent() {
        // The name is the shared navigation type, so this screen is told apart only by the id in
        // the property.
        super(NAV_EVT_TYPE);
        initProperty();
    }

    /**
     * The id is fixed, so every OpenSourceEvent describes the same screen.
     */
    private void initProperty() {
        NavProperty navProperty = new NavProperty();
        navProperty.setId(NAV_OPEN_SOURCE_ID);
        super.setProperty(navProperty);
    }

    @Override
    public NavProperty getProperty() {
        // This throws ClassCastException if setProperty is later given anything but a NavProperty.
        return (NavProperty) super.getProperty();
    }

}
