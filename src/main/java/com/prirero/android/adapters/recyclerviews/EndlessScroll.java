package com.prirero.android.adapters.recyclerviews;

import java.util.Map;

/**
 * A list that loads its next page when scrolled near its end. The list asks for a page only while
 * no load is running.
 */
public interface EndlessScroll {

    /**
     * True while a load (first load, reload or page) is running.
     */
    boolean isBusy();

    /**
     * Loads the page described by pageParams (the "next_page" of the last row) and appends it.
     */
    void loadMore(Map<String, Object> pageParams);
}
