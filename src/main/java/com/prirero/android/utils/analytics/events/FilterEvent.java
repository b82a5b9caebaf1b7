/*
 * Builds the event sent when the user uses a filter. It carries a fixed name and a
 * FilterEventProperty with the two flags passed in, which replaces the default EventProperty made
 * by the base constructor.
 */
package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.FilterEventProperty;

/*
  Defines information posted to Analytic provider in the moment of using filter by user.
 */

public class FilterEvent extends Event {
    private static final String NAV_FILTER_EVENT = "nav_filter_evt";

    public FilterEvent(boolean isOldAgenda, boolean filterAppliedOrChanged) {
        super(NAV_FILTER_EVENT);
        initProperties(isOldAgenda, filterAppliedOrChanged);
    }

    /**
     * The property built here replaces the one made by Event's constructor, which is why the cast
     * in getProperty to FilterEventProperty holds.
     */
    private void initProperties(boolean isOldAgenda, boolean filterAppliedOrChanged) {
        FilterEventProperty eventProperty = new FilterEventProperty();
        eventProperty.setIsOldAgenda(isOldAgenda);
        eventProperty.setFilterAppliedOrChanged(filterAppliedOrChanged);
        super.setProperty(eventProperty);
    }

    @Override
    public FilterEventProperty getProperty() {
        return (FilterEventProperty) super.getProperty();
    }
}
