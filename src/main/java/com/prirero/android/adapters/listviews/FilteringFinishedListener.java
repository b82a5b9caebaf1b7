package com.prirero.android.adapters.listviews;

/**
 * Told by a filterable adapter how a filter or search pass ended, so the screen can show the
 * matching placeholder.
 */
public interface FilteringFinishedListener {

    /**
     * The two NOTHING_ results say why the list is empty, so each can get its own placeholder.
     */
    enum FilterResult {
        /** Every row is shown. */
        ALL_MATCH_FILTERS,
        /** Some rows are shown. */
        SOME_ROWS_MATCH,
        /** No row is left because of the selected filters. */
        NOTHING_MATCH_FILTERS,
        /** No row is left because of the search text. */
        NOTHING_MATCH_SEARCH
    }

    void onFilteringFinished(FilterResult result);
}
