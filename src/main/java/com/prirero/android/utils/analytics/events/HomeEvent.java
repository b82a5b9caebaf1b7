/*
 * Builds the navigation event for the home screen. It uses the same event name as NavEvent but a
 * fixed id. PendingEvent's constructor first installs a TimedProperty, and initProperty then
 * replaces it with a NavProperty carrying the fixed id and the current connection mode, which
 * getProperty casts back.
 */
package com.prirero.android.utils.analytics.events;

import androidx.annotation.VisibleForTesting;

import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.utils.analytics.properties.NavProperty;

/*
  Defines information posted to Analytic provider at the moment user opens Home Screen.
 */

public class HomeEvent extends PendingEvent {
    private static final String NAV_EVT_TYPE = "nav_evt";
    private static final String NAV_DOCUMENT_ID = "nav_home";

    public HomeEvent() {
        super(NAV_EVT_TYPE);
        initProperty();
    }

    private void initProperty() {
        NavProperty navProperty = new NavProperty();
        navProperty.setId(NAV_DOCUMENT_ID);
        initConnectionModeProperty(navProperty);
        super.setProperty(navProperty);
    }

    @VisibleForTesting
    public void initConnectionModeProperty(NavProperty navProperty) {
        // Network state is read once, when the event is built. fromBoolean unboxes this value, so
        // a null result would throw.
        final Boolean connectedToInternet = NetworkHelper.isConnectedToNetwork();
        final NavProperty.ConnectionModeType connectionModeType = NavProperty.ConnectionModeType.fromBoolean(connectedToInternet);
        navProperty.setConnectionMode(connectionModeType);
    }

    @Override
    public NavProperty getProperty() {
        return (NavProperty) super.getProperty();
    }
}
