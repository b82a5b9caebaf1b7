package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Nav document whose people are not preloaded: with search on demand, the list starts empty and
 * is filled by searching the data source as the user types.
 */
public class SearchOnDemandNavDoc extends RenderableNavDoc {
    private static final long serialVersionUID = -3519722461253980151L;

    @JsonProperty("search_on_demand")
    private boolean searchOnDemand;

    /**
     * False when "search_on_demand" is missing, so people are preloaded by default.
     */
    public boolean isSearchOnDemand() {
        return searchOnDemand;
    }
}
