/*
 * Builds the event sent when the user opens search, carrying only an old-agenda flag on top of the
 * base fields. Its SearchEventProperty replaces the default property, so the cast in getProperty
 * holds.
 */
package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.SearchEventProperty;

/*
  Defines information posted to Analytic provider in the moment of user opens search.
 */

public class SearchEvent extends Event {
    private static final String NAV_SEARCH_EVENT = "nav_search_evt";

    public SearchEvent(boolean isOldAgenda) {
        super(NAV_SEARCH_EVENT);
        initProperties(isOldAgenda);
    }

    private void initProperties(boolean isOldAgenda) {
        SearchEventProperty eventProperty = new SearchEventProperty();
        eventProperty.setIsOldAgenda(isOldAgenda);
        super.setProperty(eventProperty);
    }

    @Override
    public SearchEventProperty getProperty() {
        return (SearchEventProperty) super.getProperty();
    }
}
