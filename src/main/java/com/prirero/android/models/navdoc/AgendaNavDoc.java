/*
 * Holds Jackson-bound settings for an agenda screen: data sources for filters and agenda days, a
 * search term, and two empty-state descriptions. One empty state is for a search with no results
 * and the other for no content at all. The getters return fields exactly as bound, with no
 * defaults, so any missing key reads as null.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.DataSource;

import java.io.Serializable;

public class AgendaNavDoc extends NavDoc {
    private static final long serialVersionUID = -4528125352680424632L;

    @JsonProperty("filters_ds")
    private DataSource filtersDs;

    @JsonProperty("search_term")
    private String searchTerm;

    @JsonProperty("no_results")
    private EmptyStateData noResults;

    /**
     * The JSON key is agenda_days_ds, although the field and getter use the calendar name.
     */
    @JsonProperty("agenda_days_ds")
    private DataSource calendarDs;

    @JsonProperty("no_content")
    private EmptyStateData noContent;

    public DataSource getCalendarDs() {
        return calendarDs;
    }

    public DataSource getFiltersDs() {
        return filtersDs;
    }

    public EmptyStateData getNoContent() {
        return noContent;
    }

    public EmptyStateData getNoResults() {
        return noResults;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    /**
     * Icon, label and action-label text for one empty-state view. Each stays null when its key is
     * absent.
     */
    public class EmptyStateData implements Serializable {
        private static final long serialVersionUID = 2635975625623344012L;

        @JsonProperty("icon")
        private String icon;

        @JsonProperty("label")
        private String label;

        @JsonProperty("action_label")
        private String actionLabel;

        public String getActionLabel() {
            return actionLabel;
        }

        public String getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }
    }
}
