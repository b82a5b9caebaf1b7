package com.prirero.android.fragments.agenda;

import androidx.annotation.Nullable;

import com.prirero.android.models.agenda.BaseAgendaRowInfo;
import com.prirero.android.models.navdoc.AgendaNavDoc;
import com.prirero.android.models.ds.TypedSourceConsumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the agenda nav gives its day pages and their pager adapter: the days, their rows (loaded
 * with the current filters and search) and the empty state to show. Serializable so a day page
 * can keep it in its saved state.
 */
public interface AgendaProvider extends Serializable {

    /**
     * Loads one page of rows of a day into the consumer.
     *
     * @param dayIndex       calendar index of the day
     * @param paginationInfo pagination of the page after the last loaded one, or null for the
     *                       day's first page
     */
    void getAgendaRows(int dayIndex, @Nullable Map<String, Object> paginationInfo, TypedSourceConsumer<List<BaseAgendaRowInfo>> consumer);

    /**
     * "No results" while a filter or search narrows the list, "no content" otherwise.
     */
    AgendaNavDoc.EmptyStateData getEmptyStateData();

    /**
     * Calendar indices of the days shown, one page per entry.
     */
    ArrayList<Integer> getCalendarIndices();

    /**
     * When filters or search last changed; day pages loaded before that must reload.
     */
    long getLastNarrowingTimestamp();

    /**
     * Number of days the agenda shows. Anything an implementation holds must itself serialize,
     * since day pages keep the provider in their saved state.
     */
    int getNumberOfDays();
}
