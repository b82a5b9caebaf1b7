package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Nav document whose list of people can either be loaded whole up front or searched on the
 * server as the user types.
 */
public class SearchOnDemandNavDoc extends NavDoc {
    private static final long serialVersionUID = 7401286493214905873L;

    /**
     * False when the key is missing, so the whole list is loaded up front.
     */
    @JsonProperty("search_on_demand")
    private boolean searchOnDemand;

    public boolean isSearchOnDemand() {
        return searchOnDemand;
    }
}
