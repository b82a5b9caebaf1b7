/*
 * Shows an agenda as a day picker above a swipeable pager, with one page per enabled calendar day.
 * The calendar (days plus a selected day) and the filter categories load separately from their own
 * data sources, and loadDaysIfReady builds the pager only once both are usable. Each page gets its
 * rows through agendaProvider, which writes the current pagination, selected filters and search
 * text into the nav doc's data-source params just before every load. Searching or filtering stamps
 * lastNarrowingTimestamp and refreshes the adapter, while push notifications trigger reloads or
 * are re-sent as local broadcasts.
 */
package com.prirero.android.fragments.agenda;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;
import com.google.common.collect.Multimap;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.AgendaViewPagerAdapter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.DelayedAppReloadReceiver;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.FilterCategory;
import com.prirero.android.models.agenda.BaseAgendaRowInfo;
import com.prirero.android.models.agenda.DayInfo;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.AgendaNavDoc;
import com.prirero.android.ui.views.AgendaFragmentView;
import com.prirero.android.ui.views.agenda.CalendarPicker;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.SearchEvent;
import com.prirero.android.utils.function.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgendaNavFragment extends NavFragment<AgendaNavDoc, AgendaFragmentView> implements CalendarPicker.Callbacks {

    //====== PUSH TRIGGERED RELOAD =====================================================================================
    public static final String RELOAD_ON_RELOAD_SLOT = "agenda:reload-slot";
    /**
     * Push notification name; onNotificationData re-sends its data as a local broadcast with
     * action AGENDA_DAY_UPDATE.
     */
    public static final String RELOAD_ON_UPDATE = "rows:update";
    /**
     * Local broadcast actions sent by onNotificationData, each carrying the notification map under
     * the "data" extra.
     */
    public static final String AGENDA_DAY_UPDATE = "rowsUpdated";
    public static final String AGENDA_SLOT_RELOAD = "slotUpdated";

    /**
     * Keys written into the data-source params by agendaProvider.getAgendaRows before each row
     * load.
     */
    public static final String KEY_SEARCH = "search";
    public static final String KEY_PAGINATION = "page";
    public static final String KEY_FILTERS = "filters";
    /**
     * Null until the filters data source answers, and null again if it answers with null;
     * loadDaysIfReady and onCreateView treat null as "not loaded yet".
     */
    @Nullable
    public ArrayList<FilterCategory> filterCategories;
    private CalendarInfo calendarInfo;
    /**
     * Maps a pager position to a calendar day index and holds only enabled days, so its size is
     * the page count.
     */
    private ArrayList<Integer> calendarIndices;
    private AgendaProvider agendaProvider;
    protected AgendaFragmentView view;
    protected AgendaViewPagerAdapter pagerAdapter;
    /**
     * Wall-clock time of the last search or filter change, exposed to pages through
     * agendaProvider.getLastNarrowingTimestamp.
     */
    private long lastNarrowingTimestamp;
    private MenuItem filtersMenuItem;
    private MenuItem searchItem;
    private SearchView searchView;
    /**
     * Static, so one search text is shared by every instance of this fragment and outlives any
     * single view.
     */
    private static String searchText;
    /**
     * Seeded in onStart so onConfigurationChanged reacts only to a real orientation change.
     */
    private int screenOrientation;

    // Number of disabled days up to and including each calendar day
    private int[] pagerOffset;

    /**
     * Tags navigation analytics with the calendar data source rather than the row source.
     */
    @Override
    protected void initAnalyticsTracking() {
        super.initAnalyticsTracking();
        analyticsNavEvent.setDs(getNavDoc().getCalendarDs());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The object pages use to fetch rows and read shared state. It reads this fragment's
        // fields on each call, so pages always see the current filters, search and day mapping.
        agendaProvider = new AgendaProvider() {
            private static final long serialVersionUID = -1551598439919204106L;

            @Override
            public void getAgendaRows(int dayIndex, @Nullable Map<String, Object> paginationInfo, TypedSourceConsumer<List<BaseAgendaRowInfo>> consumer) {
                // Params are mutated in place and only when the map exists; with null params the
                // load goes out without pagination, filters or search.
                if (getNavDoc().getDataSource().getParams() != null) {
                    // An explicit paginationInfo (a later page) wins; otherwise the day's own
                    // stored pagination info is sent, looked up by dayIndex in the full days list.
                    getNavDoc().getDataSource().getParams().put(KEY_PAGINATION, paginationInfo == null ? calendarInfo.getDays().get(dayIndex).getPaginationInfo() : paginationInfo);
                    getNavDoc().getDataSource().getParams().put(KEY_FILTERS, getSelectedFilterOptions());
                    // The key is removed rather than set to empty, so a cleared search leaves no
                    // stale term in the shared params.
                    if (Strings.isNullOrEmpty(searchText)) {
                        getNavDoc().getDataSource().getParams().remove(KEY_SEARCH);
                    } else {
                        getNavDoc().getDataSource().getParams().put(KEY_SEARCH, searchText);
                    }
                }

                // Loading must come after the params are written, because the source loader reads
                // the same nav doc data source.
                getNavDoc().getSourceLoader().loadTypedSource(new TypeReference<List<BaseAgendaRowInfo>>() {
                }, consumer);
            }

            @Override
            public AgendaNavDoc.EmptyStateData getEmptyStateData() {
                // Any selected filter option or non-empty search means the empty list is a miss,
                // so the "no results" state is shown instead of "no content".
                if ((getSelectedFilterOptions() != null && !getSelectedFilterOptions().isEmpty()) || searchText != null && !searchText.isEmpty()) {
                    return navDoc.getNoResults();
                } else {
                    return navDoc.getNoContent();
                }
            }

            @Override
            public ArrayList<Integer> getCalendarIndices() {
                return calendarIndices;
            }

            @Override
            public long getLastNarrowingTimestamp() {
                return lastNarrowingTimestamp;
            }

            @Override
            public int getNumberOfDays() {
                // Zero pages until a calendar has been processed by onCalendarInfoLoaded.
                return calendarIndices != null ? calendarIndices.size() : 0;
            }
        };
    }

    @Override
    @NonNull
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        // Plain notifications and document changes both reload the calendar and the filters, while
        // notification data is dispatched entry by entry to onNotificationData.
        return new DelayedAppReloadReceiver() {
            @Override
            protected void onNotify() {
                onReloadTriggered();
            }

            @Override
            protected void onDocumentChanged(List<HashMap<String, Object>> docs) {
                onReloadTriggered();
            }

            @Override
            protected void onNotificationData(Multimap<String, HashMap<String, Object>> notificationData) {
                for (Map.Entry<String, HashMap<String, Object>> entry : notificationData.entries()) {
                    AgendaNavFragment.this.onNotificationData(entry.getKey(), entry.getValue());
                }
            }
        };
    }

    /**
     * Builds the filter payload: one {field, value} map per category that has at least one
     * selected option. For example, a category "room" with options A (selected) and B (not) yields
     * [{field: "room", value: ["A"]}]. It returns null, never an empty list, when nothing is
     * selected.
     */
    @Nullable
    private List<Map<String, Object>> getSelectedFilterOptions() {
        if (filterCategories == null || filterCategories.isEmpty()) return null;
        List<Map<String, Object>> selected = null;
        for (FilterCategory category : filterCategories) {
            // Categories without options are skipped, and null options inside a category are
            // ignored.
            if (category.getOptions() == null || category.getOptions().isEmpty()) continue;
            List<String> values = new ArrayList<>();
            for (FilterCategory.FilterOption option : category.getOptions()) {
                if (option != null && option.isSelected()) {
                    values.add(option.getValue());
                }
            }

            if (values.isEmpty()) continue;

            if (selected == null) {
                selected = new ArrayList<>();
            }

            Map<String, Object> selectedInCategory = new HashMap<>();
            selectedInCategory.put("field", category.getField());
            selectedInCategory.put("value", values);
            selected.add(selectedInCategory);
        }
        return selected;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int newOrientation = newConfig.orientation;
        if (newOrientation != screenOrientation) {
            screenOrientation = newOrientation;
            // The picker re-scrolls to the selected day after a 100 ms delay posted on the picker
            // view itself.
            view.getViewHolder().getCalendarPicker().postDelayed(() -> view.getViewHolder().getCalendarPicker().scrollToSelectedPosition(), 100);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewsHolder = inflateFragmentView(inflater, container, R.layout.fragment_agenda_nav);
        view = new AgendaFragmentView(this, getNavDoc(), viewsHolder);

        // All three present means the view is being recreated over already-loaded state.
        // onCalendarInfoLoaded(false) rebuilds pagerOffset and the picker first, because initPager
        // reads pagerOffset, and no reload is triggered.
        if (calendarInfo != null && filterCategories != null && pagerAdapter != null) {
            onCalendarInfoLoaded(false);
            initPager();
        } else {
            // Each missing piece is loaded on its own; the completion handlers call
            // loadDaysIfReady, which creates the pager once both are usable.
            if (calendarInfo == null) {
                view.showProgressBar();
                loadCalendarFromDs();
            } else {
                onCalendarInfoLoaded(false);
                if (pagerAdapter != null) {
                    initPager();
                }
            }

            if (filterCategories == null) {
                loadFiltersFromDs(null);
            } else {
                onFiltersLoaded(false, null);
            }
        }
        // Runs before setupViews, so a search term from the nav doc becomes the initial search
        // only when no search text is held already.
        restoreSearchTextEventually();

        view.setupViews();
        return view.getView();
    }

    /**
     * Falls back to the nav doc's search term only when the shared static text is empty, so a
     * user's own search is kept across view recreation.
     */
    private void restoreSearchTextEventually() {
        if (searchText == null || searchText.isEmpty()) {
            searchText = getNavDoc().getSearchTerm();
        }
    }

    private void initPager() {
        if (pagerAdapter == null) {
            // The adapter is reused when it exists and is only re-attached to the new pager view.
            pagerAdapter = new AgendaViewPagerAdapter(getChildFragmentManager(), agendaProvider);
        }
        view.getViewHolder().pager.setAdapter(pagerAdapter);
        // Converts the selected calendar day to a page by subtracting the disabled days before it.
        // With days [on, off, on, on] the offsets are [0, 1, 1, 1], so selected day 3 opens page
        // 2.
        view.getViewHolder().pager.setCurrentItem(calendarInfo.getSelectedDay() - pagerOffset[calendarInfo.getSelectedDay()]);
        view.getViewHolder().pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The reverse mapping: page 2 in the example above gives calendarIndices [0, 2,
                // 3].get(2) = day 3, which the picker highlights and calendarInfo stores.
                view.getViewHolder().getCalendarPicker().updateSelectedPosition(calendarIndices.get(position));
                calendarInfo.setSelectedDay(calendarIndices.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pager does not save its own position, so the page always comes from calendarInfo's
        // selected day.
        view.getViewHolder().pager.setSaveEnabled(false);
    }

    @Override
    public void setNavMenu() {
        Menu menu = inflateMenu(R.menu.list_nav_options);
        filtersMenuItem = menu.findItem(R.id.menu_filtering_trigger);
        if (isFilterable()) {
            // Filters are fetched on first tap if they have not arrived yet, and the dialog opens
            // from the load callback. Returning false leaves the click unconsumed.
            filtersMenuItem.setOnMenuItemClickListener(item -> {
                if (filterCategories == null) {
                    loadFiltersFromDs(this::showFilterDialog);
                } else {
                    showFilterDialog();
                }

                return false;
            });
            // The icon shows whether any filter option is currently selected; it is set when the
            // menu is built.
            if (getSelectedFilterOptions() != null && !getSelectedFilterOptions().isEmpty()) {
                filtersMenuItem.setIcon(R.drawable.ic_filter_selected);
            } else {
                filtersMenuItem.setIcon(R.drawable.ic_filter_unselected);
            }
            Themer.themeMenuItemIcon(filtersMenuItem);
        } else {
            filtersMenuItem.setVisible(false);
        }

        searchItem = menu.findItem(R.id.menu_search);
        // Without a search item in the inflated menu, no search view is set up.
        if (searchItem == null) return;
        searchItem.setTitle(getTrHelper().find("general.search"));

        initSearchView();
    }

    @VisibleForTesting
    public void hideFilterMenuItem() {
        if (filtersMenuItem.isVisible()) {
            filtersMenuItem.setVisible(false);
        }
    }

    @VisibleForTesting
    public void showFilterMenuItem() {
        if (!filtersMenuItem.isVisible()) {
            filtersMenuItem.setVisible(true);
        }
    }

    /**
     * Wires the search action view. Opening it hides the filter item, closing restores it,
     * submitting narrows the results, and clearing an active search narrows again with an empty
     * term.
     */
    @VisibleForTesting
    public void initSearchView() {
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from taking over the screen with a full-screen
        // editor in landscape.
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_FILTER);
        int imeOptions = searchView.getImeOptions();
        searchView.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        searchView.setOnSearchClickListener(view -> {
            hideFilterMenuItem();
            trackSearchEvent();
        });

        searchView.setOnCloseListener(() -> {
            if (isFilterable()) {
                showFilterMenuItem();
            }
            searchView.onActionViewCollapsed();
            DeviceHelper.hideKeyboard(PrireRoApplication.getInstance().getApplicationContext(), searchView);
            // Returning true consumes the close, so only the collapse and keyboard handling done
            // here take effect.
            return true;
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                DeviceHelper.forceHideKeyboard(getActivity());
                searchText = query;
                narrowResults();
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only a change to empty text matters, and only when a search was active; typing
                // is otherwise ignored until submit.
                if ((newText == null || newText.length() == 0)) {
                    if (!(searchText != null && searchText.length() > 0))
                        return false;
                    searchText = newText;
                    searchView.onActionViewCollapsed();
                    final Handler handler = new Handler(Looper.getMainLooper());
                    // Narrowing runs 20 ms later on the main looper, after the collapse posted
                    // above it.
                    handler.postDelayed(() -> narrowResults(), 20);
                }
                return false;
            }
        });

        // Restores a previous search into the box without submitting it again (submit flag false)
        // and without leaving focus in the field.
        if (!Strings.isNullOrEmpty(searchText)) {
            searchView.setQuery(searchText, false);
            searchView.setIconified(false);
            searchView.clearFocus();
        }

        DeviceHelper.forceHideKeyboard(getActivity());
    }

    private void trackSearchEvent() {
        AnalyticManager.getInstance().add(new SearchEvent(true));
    }

    @Override
    public void setTitle() {
        super.setTitle(getTrHelper().find(getNavDoc().getTitle()));
    }

    private void showFilterDialog() {
        FiltersBottomSheet filtersBottomSheet = new FiltersBottomSheet();
        filtersBottomSheet.setFilters(filterCategories);
        // Applying filters in the sheet calls narrowResults, which refreshes every page with the
        // new selection.
        filtersBottomSheet.setFiltersObserver(this::narrowResults);
        // The sheet is shown only while a fragment manager is available.
        if (getFragmentManager() != null) {
            filtersBottomSheet.show(getFragmentManager(), "agenda_filter_dialog");
        }
    }

    private void loadCalendarFromDs() {
        trackDsLoadStart();
        // The progress bar hides on every answer, but a null calendar or one without days is
        // dropped and the previous calendarInfo is kept.
        SourceLoader.forDataSource(navDoc.getCalendarDs(), navDoc.getId())
                .loadTypedSource(new TypeReference<CalendarInfo>() {
                }, new TypedSourceConsumer<CalendarInfo>() {
                    @Override
                    public void onTypedSourceLoaded(CalendarInfo calendarInfo) {
                        trackDsLoadFinished();
                        view.hideProgressBar();
                        if (calendarInfo == null || calendarInfo.getDays() == null || calendarInfo.getDays().isEmpty())
                            return;
                        AgendaNavFragment.this.calendarInfo = calendarInfo;
                        onCalendarInfoLoaded(true);
                    }
                });
    }

    private void loadFiltersFromDs(Callback onFiltersLoaded) {
        // Whatever arrives replaces filterCategories, even null. The optional callback runs after
        // loadDaysIfReady, which is how the filter menu opens its dialog after a lazy load.
        SourceLoader.forDataSource(navDoc.getFiltersDs(), navDoc.getId()).loadTypedSource(new TypeReference<ArrayList<FilterCategory>>() {
        }, new TypedSourceConsumer<ArrayList<FilterCategory>>() {
            @Override
            public void onTypedSourceLoaded(ArrayList<FilterCategory> source) {
                filterCategories = source;
                onFiltersLoaded(true, onFiltersLoaded);
            }
        });
    }

    /**
     * Days load only when the calendar has days and the filters are either loaded or not needed
     * (no filters source, or it is disabled). The first time, this creates the pager; afterwards
     * it tells the existing adapter that navigation data is ready.
     */
    private void loadDaysIfReady() {
        if (calendarInfo == null || calendarInfo.getDays() == null || calendarInfo.getDays().isEmpty())
            return;
        if (filterCategories == null && navDoc.getFiltersDs() != null && navDoc.getFiltersDs().isEnabled())
            return;
        if (pagerAdapter == null) {
            initPager();
            return;
        }
        pagerAdapter.onNavReady();
    }

    /**
     * Rebuilds the day mapping from calendarInfo, then the picker. pagerOffset[i] counts the
     * disabled days up to and including i, and calendarIndices lists enabled days in order. The
     * two always have to be rebuilt together, because the pager listener and onDayPicked use both.
     */
    private void onCalendarInfoLoaded(boolean tryLoadingDays) {
        int counter = 0;
        pagerOffset = new int[calendarInfo.getDays().size()];
        calendarIndices = new ArrayList<>();
        for (int i = 0; i < calendarInfo.getDays().size(); i++) {
            if (!calendarInfo.getDays().get(i).isEnabled()) {
                counter++;
            } else {
                calendarIndices.add(i);
            }
            pagerOffset[i] = counter;
        }

        // Every day disabled: there are no pages, so the picker is hidden and the empty state is
        // shown instead.
        if (counter == calendarInfo.getDays().size()) {
            view.getViewHolder().getCalendarPicker().setVisibility(View.GONE);
            view.showNoData(agendaProvider.getEmptyStateData());
            // A newly loaded calendar may have dropped the page count to zero; the pager is told.
            if (tryLoadingDays && pagerAdapter != null) {
                pagerAdapter.onNavReady();
            }
            return;
        }
        view.hideNoData();

        // A single day needs no picker; with more days the picker receives the full list, disabled
        // days included, and reports picks through onDayPicked.
        if (calendarInfo.getDays().size() == 1) {
            view.getViewHolder().getCalendarPicker().setVisibility(View.GONE);
        } else {
            view.getViewHolder().getCalendarPicker().setVisibility(View.VISIBLE);
            view.getViewHolder().getCalendarPicker().setDays(calendarInfo.getDays());
            view.getViewHolder().getCalendarPicker().setListener(this);
        }
        // The highlight is posted so it runs after the picker has processed the new days.
        view.getViewHolder().getCalendarPicker().post(() -> view.getViewHolder().getCalendarPicker().updateSelectedPosition(calendarInfo.getSelectedDay()));

        if (tryLoadingDays) {
            loadDaysIfReady();
        }
    }

    private void onFiltersLoaded(boolean tryLoadingDays, Callback onFiltersLoaded) {
        if (tryLoadingDays) {
            loadDaysIfReady();
        }
        if (onFiltersLoaded != null) {
            onFiltersLoaded.call();
        }
    }

    private boolean isFilterable() {
        return navDoc != null && navDoc.getFiltersDs() != null && navDoc.getFiltersDs().isEnabled();
    }

    /**
     * dayIndex is a calendar index from the picker, converted to a page with the same offset
     * subtraction as initPager.
     */
    @Override
    public void onDayPicked(int dayIndex) {
        view.getViewHolder().pager.setCurrentItem(dayIndex - pagerOffset[dayIndex], true);
        calendarInfo.setSelectedDay(dayIndex);
    }

    @Override
    protected void onReloadTriggered() {
        // Both reloads call loadDaysIfReady when they finish, so an existing adapter is notified
        // whichever one arrives last.
        loadCalendarFromDs();
        loadFiltersFromDs(null);
    }

    /**
     * Nothing happens before the pager exists. Otherwise the fresh timestamp, readable through
     * agendaProvider, accompanies the adapter refresh.
     */
    private void narrowResults() {
        if (pagerAdapter == null) return;
        lastNarrowingTimestamp = System.currentTimeMillis();
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The root view is tagged so other code can recognise a fragment that hosts a pager.
        getView().setTag("with_pager");
        screenOrientation = getResources().getConfiguration().orientation;
    }

    private void onNotificationData(String notificationName, HashMap<String, Object> data) {
        // Only the two known notification names are re-sent; any other name is ignored.
        switch (notificationName) {
            case RELOAD_ON_RELOAD_SLOT: {
                Intent intent = new Intent(AGENDA_SLOT_RELOAD);
                intent.putExtra("data", data);
                LocalBroadcastManager.getInstance(CoreFragment.mApp).sendBroadcast(intent);
                break;
            }

            case RELOAD_ON_UPDATE: {
                Intent intent = new Intent(AGENDA_DAY_UPDATE);
                intent.putExtra("data", data);
                LocalBroadcastManager.getInstance(CoreFragment.mApp).sendBroadcast(intent);
                break;
            }
        }
    }

    /**
     * Jackson-mapped calendar payload. selectedDay is an index into days, counting disabled days,
     * so it must go through pagerOffset before being used as a pager position.
     */
    public static class CalendarInfo implements Serializable {
        private static final long serialVersionUID = -2170373960965294959L;
        @JsonProperty("days")
        private List<DayInfo> days;

        public int getSelectedDay() {
            return selectedDay;
        }

        public void setSelectedDay(int selectedDay) {
            this.selectedDay = selectedDay;
        }

        @JsonProperty("selected_day_index")
        private int selectedDay;

        public List<DayInfo> getDays() {
            return days;
        }
    }

}
