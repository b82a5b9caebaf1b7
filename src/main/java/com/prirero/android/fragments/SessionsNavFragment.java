/*
 * Shows sessions as a swipeable pager of day pages, with search and filters. On the first view
 * creation it loads the nav doc's source data and turns it into session rows with
 * RowsDataCalculator. CalculateDaysHeader then groups those rows into key-ordered SessionPage
 * objects, which go to the pager adapter before the pager slides to the start day. Filter choices
 * are built from the accumulated rows once the row stream completes. allDaysSessionData,
 * sessionPagesList and currentPage outlive the view, so a recreated view refills the pager without
 * reloading. Local broadcasts scoped by the nav doc id clear filters or search; they are
 * registered in onCreate and unregistered in onDestroy.
 */
package com.prirero.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.pagers.SessionsViewPagerAdapter;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.models.navdoc.SessionsNavDoc;
import com.prirero.android.tasks.precalculaterows.RowsDataCalculator;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.inflaters.rowinfo.BaseSessionRowInfo;
import com.prirero.android.ui.views.SessionsFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class SessionsNavFragment extends FilterableNavFragment<SessionsNavDoc, SessionsFragmentView> {

    /**
     * Key read from a single session's data map by SessionType.fromSingleSessionData to choose its
     * agenda type.
     */
    public static final String AGENDA_TYPE = "agenda_type";

    // List of all sessions gathered from all days (regardless of filtering etc)
    private List<BaseSessionRowInfo> allDaysSessionData;
    /**
     * Immutable snapshot of the adapter's pages, refreshed after every add or update. onCreateView
     * uses it to refill the adapter when the view is recreated.
     */
    List<SessionPage> sessionPagesList;

    /**
     * Pager position saved in onStop and at the start of a reload. While it is null,
     * slideToCurrentDay falls back to the start page rendered from the pagination template.
     */
    protected Integer currentPage;

    protected SessionsFragmentView view;
    protected SessionsViewPagerAdapter pagerAdapter;
    private static final int FIRST_PAGE_POSITION = 0;
    private String searchText;
    private MenuItem searchItem;
    private SearchView searchView;
    /**
     * Subscription of the latest reload's row calculation; while it is still active, fresh reload
     * data is ignored.
     */
    private Disposable reloadOn;

    @Override
    @Nullable
    protected RecyclerView getRecyclerView() {
        // Returns null because sessions are shown in a pager of pages rather than in one list
        // owned by this fragment.
        return null;
    }

    private void addInPagerList(List<SessionPage> data) {
        pagerAdapter.addList(data);
    }


    private void addInSessionPagesList(List<SessionPage> data) {
        if (sessionPagesList == null) {
            sessionPagesList = new ArrayList<>();
        }
        addInPagerList(data);
        // The copy is taken from the adapter after adding, so it holds every page the adapter now
        // has, not only the pages in data.
        sessionPagesList = ImmutableList.copyOf(pagerAdapter.getSessionPages());
    }

    /**
     * Tries get the position of a page from a key
     * @param key  Day key
     * @return position of page if found, 0 if not found or if no pagesList has been created i.e. hasn't yet been populated.
     */
    private int getPageFromKey(String key) {
        if (pagerAdapter != null && pagerAdapter.getSessionPages() != null && pagerAdapter.getSessionPages().size() != 0) {
            // Linear scan in adapter order, where the first page with an equal key wins. For
            // example, with keys "d1", "d2", "d3", key "d2" gives 1 and "d9" gives 0. A null key
            // throws from key.equals when pages exist.
            for (int position=0; position < pagerAdapter.getSessionPages().size(); position++) {
                if (key.equals(pagerAdapter.getSessionPages().get(position).getKey())) {
                    return position;
                }
            }
        }
        return FIRST_PAGE_POSITION;
    }

    private void initSearchView() {
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        Themer.themeSearchView(searchView);
        // The input-type flags are combined bitwise, and IME_FLAG_NO_EXTRACT_UI keeps the keyboard
        // from opening its fullscreen extract editor in landscape.
        searchView.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        final int imeOptions = searchView.getImeOptions();
        searchView.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        addListeners();
        // Restores a query that was active before the options menu was rebuilt.
        showSearchTextIfNecessary();
    }

    private void slideToCurrentDay(final NavDoc.RenderInfo.PaginationTemplates paginationTemplates) {
        // A saved position takes priority over the template start page, so returning to the
        // fragment keeps the day the user was viewing.
        if (currentPage != null) {
            // load current day if app in background
            view.getViewHolder().pager.setCurrentItem(currentPage, false);
        } else {
            try {
                // The start key is rendered from the pagination template with empty RenderValues.
                // Any exception, including a null key reaching getPageFromKey, lands in the catch
                // and leaves the pager where it is.
                String startPageKey = MustacheHelper.execute(paginationTemplates.getStartPageKey(), new RenderValues());

                // Slide to the one fitting the current page key
                int startPage = getPageFromKey(startPageKey);
                if (startPage >= 0) {
                    view.getViewHolder().pager.setCurrentItem(startPage, false);
                }
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to find startpage key, no changes done to mActivationsAdapter");
            }
        }
    }

    /* ------------------------------------------------------------
    * Search
    * ----------------------------------------------------------*/
    @VisibleForTesting
    public void addListeners() {
        // Opening search hides the filter item and closing it shows the item again, but only when
        // a filters document exists.
        searchView.setOnSearchClickListener(v -> hideFilterMenuItem());
        searchView.setOnCloseListener(() -> {
            showFilterMenuItem();
            // Returning false lets SearchView carry out its default close handling.
            return false;
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String newText) {
                // Every text change filters the view at once; submit does the same after
                // force-hiding the keyboard. Both return true to mark the event as handled.
                searchText = newText;
                if (view != null) {
                    view.onSearch(searchText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(final String queryString) {
                DeviceHelper.forceHideKeyboard(getActivity());
                searchText = queryString;
                if (view != null) {
                    view.onSearch(searchText);
                }
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                // Hides the keyboard when the search field loses focus, using the application
                // context rather than the activity.
                DeviceHelper.hideKeyboard(PrireRoApplication.getInstance().getApplicationContext(), v);
            }
        });
    }

    public void addSessionsInList(List<BaseSessionRowInfo> sessions) {
        // Created lazily. Rows from every emission of the row stream accumulate here, and a reload
        // clears the list before refilling it.
        if (allDaysSessionData == null) {
            allDaysSessionData = new ArrayList<>();
        }
        allDaysSessionData.addAll(sessions);
    }

    @VisibleForTesting
    public void clearSearch() {
        searchText = "";
        // searchText is cleared before collapsing, so a later showSearchTextIfNecessary does not
        // bring the old query back.
        searchView.setIconified(true);
    }

    @VisibleForTesting
    public String getSearchText() {
        return searchText;
    }

    @VisibleForTesting
    public void hideFilterMenuItem() {
        // Only hides the item; showFilterMenuItem restores it.
        if (filtersMenuItem.isVisible()) {
            filtersMenuItem.setVisible(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receivers are registered only when the nav doc has an id, because the action strings are
        // built from it. Prefixing the id scopes each broadcast to this nav doc, and onDestroy
        // applies the same check before unregistering.
        if(getNavDoc().getId() != null) {
            IntentFilter filter = new IntentFilter(getNavDoc().getId() + "doc_of_filters_with_choices");
            LocalBroadcastManager.getInstance(mApp).registerReceiver(clearFiltersReceiver, filter);

            IntentFilter filterSearch = new IntentFilter(getNavDoc().getId() + "clear_search_broadcast");
            LocalBroadcastManager.getInstance(mApp).registerReceiver(clearSearchReceiver, filterSearch);
        }
        // The back stack listener is what later leads to onPoppedFromBackStack.
        registerBackStackListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewRoot = inflateFragmentView(inflater, container, R.layout.fragment_sessions_nav);
        view = new SessionsFragmentView(this, getNavDoc(), viewRoot);

        // No accumulated rows means this is a first creation, so it builds a new adapter and loads
        // everything. Otherwise the fragment is being recreated and reuses its saved pages.
        if (allDaysSessionData == null) {
            pagerAdapter = new SessionsViewPagerAdapter(getChildFragmentManager(), mApp, getNavDoc());
            pagerAdapter.notifyDataSetChanged();
            view.setPagerAdapter(pagerAdapter);

            view.showProgressBar();
            getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
                @Override
                public void onError() {
                    view.hideProgressBar();
                    // A load failure replaces the progress bar with the nothing-found placeholder.
                    view.showNothingFoundPlaceholder();
                }

                @Override
                public void onSourceLoaded(List<Map<String, Object>> data) {
                    // Results are observed on the main thread because the handlers touch views.
                    // Each emission adds its rows to the accumulated list and builds pages from
                    // that emission's rows only.
                    new RowsDataCalculator<BaseSessionRowInfo>(getNavDoc(), data).getRowInfos()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((rowInfos) -> {
                                addSessionsInList(rowInfos);

                                final NavDoc.RenderInfo.PaginationTemplates paginationTemplates = getNavDoc().getRenderInfo().getPaginationTemplates();
                                CalculateDaysHeader calculateDaysHeader = new CalculateDaysHeader(rowInfos, paginationTemplates.getTitle());
                                calculateDaysHeader.prepareValues()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe((pages) -> {
                                            // Pages are appended to the adapter, and the snapshot
                                            // is then refreshed from it.
                                            addInSessionPagesList(pages);
                                            slideToCurrentDay(paginationTemplates);
                                            view.hideProgressBar();
                                            view.showContent();
                                            view.updateAccessibility(FIRST_PAGE_POSITION);
                                        }, e -> {
                                            Timber.e(e, "Unable to calculate days headers");
                                        });
                            }, e -> {
                                Timber.e(e, "Unable to calculate rows");
                            }, () -> {
                                // Runs once after all emissions. An empty source shows the
                                // placeholder, otherwise the no-data placeholder is hidden. Filter
                                // choices are then built from the full accumulated row list.
                                if (data.isEmpty()) {
                                    view.hideProgressBar();
                                    view.showNothingFoundPlaceholder();
                                } else {
                                    view.hideNoDataPlaceholder();
                                }
                                loadAndBuildFiltersChoices(true, allDaysSessionData);
                            });

                    }

            });

            view.setupViews();

        } else if (sessionPagesList != null) {
            // Adapter exists, thus fragment is being recreated. Forcing it to be the same as before!
            view.setPagerAdapter(pagerAdapter);
            // The adapter is cleared before refilling from the snapshot, so pages are not
            // duplicated on recreation.
            pagerAdapter.clear();
            addInPagerList(sessionPagesList);
            view.setupViews();

            // The saved position is restored only if onStop or a reload recorded one.
            if (currentPage != null) {
                slideToCurrentDay(getNavDoc().getRenderInfo().getPaginationTemplates());
                view.updateAccessibility(currentPage);
            }
        }

        return view.getView();
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration check in onCreate, so only receivers that were registered are
        // unregistered.
        if(getNavDoc().getId() != null) {
            LocalBroadcastManager.getInstance(mApp).unregisterReceiver(clearFiltersReceiver);
            LocalBroadcastManager.getInstance(mApp).unregisterReceiver(clearSearchReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
        // Clear search
        if (view != null) {
            // Leaving the options menu resets the view's search results.
            view.resetSearch();
        }
        super.onDestroyOptionsMenu();
    }

    @Override
    protected void onPoppedFromBackStack() {
        // Only when a pop follows a filter menu click. The cached filter document is discarded so
        // loadAndBuildFiltersChoices rebuilds it from the rows, and the flag is then reset.
        if (filterMenuClicked) {
            filtersDocument = null;
            loadAndBuildFiltersChoices(false, allDaysSessionData);
            filterMenuClicked = false;
        }
    }

    @Override
    protected void onReloadTriggered() {
        getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List<Map<String, Object>> data) {
                // If an earlier reload subscription is still active, this new data is dropped
                // entirely.
                if (reloadOn != null && !reloadOn.isDisposed()) {
                    return; // another reload in progress
                }
                // The current position is saved before clearing. The later slideToCurrentDay then
                // returns to the same page index, not the template start day.
                currentPage = view.getViewHolder().pager.getCurrentItem();
                // Both the row list and the adapter are emptied first, so the reloaded data
                // replaces the old data instead of being appended.
                allDaysSessionData.clear();
                pagerAdapter.clear();

                reloadOn = new RowsDataCalculator<BaseSessionRowInfo>(getNavDoc(), data).getRowInfos()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((rowInfos) -> {
                            addSessionsInList(rowInfos);

                            final NavDoc.RenderInfo.PaginationTemplates paginationTemplates = getNavDoc().getRenderInfo().getPaginationTemplates();
                            CalculateDaysHeader calculateDaysHeader = new CalculateDaysHeader(rowInfos, paginationTemplates.getTitle());
                            calculateDaysHeader.prepareValues()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe((pages) -> {
                                        // updateList is used here instead of addList, and the
                                        // snapshot is refreshed so later view recreation uses the
                                        // reloaded pages.
                                        pagerAdapter.updateList(pages);
                                        sessionPagesList = ImmutableList.copyOf(pagerAdapter.getSessionPages());
                                        slideToCurrentDay(paginationTemplates);
                                    });
                        }, e -> {
                            PrireRoLog.e(SourceConsumer.TAG, "Unable to calculate rows", e);
                        }, () -> {
                            if (data.isEmpty()) {
                                view.showNothingFoundPlaceholder();
                            } else {
                                view.hideNoDataPlaceholder();
                            }
                            // Filter choices are rebuilt from the freshly accumulated rows after
                            // the stream completes.
                            loadAndBuildFiltersChoices(true, allDaysSessionData);
                        });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        getView().setTag("with_pager");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Records the visible page so that onCreateView and slideToCurrentDay can return to it.
        currentPage = view.getViewHolder().pager.getCurrentItem();
    }

    @VisibleForTesting
    public void setFilterDocument(FiltersDocument filterDocument) {
        this.filtersDocument = filterDocument;
    }

    @VisibleForTesting
    public void setFiltersMenuItem(MenuItem filtersMenuItem) {
        this.filtersMenuItem = filtersMenuItem;
    }

    @Override
    public void setNavMenu() {
        Menu menu = inflateMenu(R.menu.list_nav_options);
        // Search is offered only when a nav doc exists and is marked searchable; otherwise the
        // search item is hidden.
        boolean hasSearch = getNavDoc() != null && getNavDoc().isSearchable();


        final MenuItem filtersItem = menu.findItem(R.id.menu_filtering_trigger);
        addFiltersMenu(filtersItem);

        searchItem = menu.findItem(R.id.menu_search);
        Themer.themeMenuItemIcon(searchItem);

        if (!hasSearch) {
            searchItem.setVisible(false);
        }

        // Sets listeners for everything that is needed by the search MenuItem
        if (hasSearch) {
            if (searchItem == null) {
                return;
            }
            // Title comes from the translation helper under the general.search key.
            searchItem.setTitle(getTrHelper().find("general.search"));
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (view != null) {
                        view.resetSearch();
                    }
                    // Collapsing the action view resets the search. Both callbacks return true so
                    // expanding and collapsing go ahead.
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
            });
            // The search view is set up only in the searchable case, since it needs the search
            // item's action view.
            initSearchView();
        }
        Themer.themeMenuIcons(menu);
    }

    @VisibleForTesting
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @VisibleForTesting
    public void setSearchView(SearchView searchView) {
        this.searchView = searchView;
    }

    @VisibleForTesting
    public void showFilterMenuItem() {
        // The item becomes visible only when a filters document exists, so there is something to
        // filter by.
        if (!filtersMenuItem.isVisible()) {
            if (filtersDocument != null) {
                filtersMenuItem.setVisible(true);
            }
        }
    }

    @VisibleForTesting
    public void showSearchTextIfNecessary() {
        if (!Strings.isNullOrEmpty(searchText)) {
            // Passing true submits the query, which runs onQueryTextSubmit and reapplies the
            // search to the view.
            searchView.setQuery(searchText, true);
            searchView.setIconified(false);
            searchView.requestFocus();
            hideFilterMenuItem();
        }
    }

    /**
     * Clears the selected filters and saves the document in the event settings store in the
     * background, under the id generated from the nav doc. On success the cleared filters are
     * applied to the view; on failure an operation-failed dialog is shown.
     */
    private BroadcastReceiver clearFiltersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Filters are not loaded yet, so there is nothing to clear.
            if (filtersDocument == null) {
                return;
            }

            filtersDocument.clearSelectedFilters();
            // update list with default values of all filters
            new SimpleTask() {
                @Override
                protected void doInBackground() throws IOException, KeyValueDb.KeyValueDbException {
                    mApp.getActiveEvent().getEventSettingsDb().put(FiltersDocument.generateFilterId(getNavDoc()), filtersDocument);
                }

                @Override
                protected void onError(Throwable e) {
                    super.onError(e);
                    ErrorUiNotifier.showDialog(1600, "general.operation_failed");
                }

                @Override
                protected void onSuccess() {
                    view.filter(filtersDocument);
                }

            }.execute();
        }
    };

    private BroadcastReceiver clearSearchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearSearch();
        }
    };

    /**
     * One pager page: a day key, its rendered title and its rows. Equality, hashing and ordering
     * all use the key alone, so two pages with the same key count as equal whatever their titles
     * or rows.
     */
    public static class SessionPage implements Comparable<SessionPage> {

        private String key;
        private String title;
        private List<BaseRowInfo> values;

        public SessionPage(String key, String title, List<? extends BaseRowInfo> values) {
            this.key = key;
            this.title = title;
            // The caller's list object is kept through an unchecked cast, so addItems and merge
            // add rows to that same list.
            this.values = (List<BaseRowInfo>) values;
        }

        public void addItems(List<? extends BaseRowInfo> values) {
            this.values.addAll(values);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || SessionPage.class != o.getClass()) {
                return false;
            }

            SessionPage that = (SessionPage) o;

            return com.google.common.base.Objects.equal(key, that.key);
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        public List<BaseRowInfo> getValues() {
            return values;
        }

        @Override
        public int hashCode() {
            return com.google.common.base.Objects.hashCode(key);
        }

        public void merge(SessionPage sessionPage) {
            values.addAll(sessionPage.getValues());
        }

        @Override
        public String toString() {
            return this.key;
        }

        @Override
        public int compareTo(@NonNull SessionPage sessionPage) {
            // Plain string order on keys. For example, "a" sorts before "b", and "10" sorts before
            // "9" because characters are compared one by one.
            return this.key.compareTo(sessionPage.key);
        }
    }

    public static class CalculateDaysHeader {

        private String pageTitleTemplate;
        private final List<BaseSessionRowInfo> sessionRowInfos;

        public CalculateDaysHeader(List<BaseSessionRowInfo> sessionRowInfos, String pageTitleTemplate) {
            this.sessionRowInfos = sessionRowInfos;
            this.pageTitleTemplate = pageTitleTemplate;
        }

        /**
         * Groups rows by pageKey and makes one page per group, with its title rendered from the
         * template. For example, rows keyed "d1", "d2", "d1" give page d1 with two rows and page
         * d2 with one. The list is computed at call time on the calling thread and only wrapped by
         * Observable.just.
         */
        public Observable<List<SessionPage>> prepareValues() {
            List<SessionPage> sessionPages = Stream.of(Stream
                            .of(sessionRowInfos)
                            .collect(Collectors.groupingBy(row -> row.pageKey))
                            .entrySet())
                    .map((entry) -> {
                        // The first row's raw data serves as the template values. Putting "key"
                        // into it changes that row's own map, adding the page key.
                        LinkedHashMap rawValues = (LinkedHashMap) entry.getValue().iterator().next().rawData;
                        rawValues.put("key", entry.getKey());
                        String title = MustacheHelper.execute(CalculateDaysHeader.this.pageTitleTemplate, rawValues);
                        return new SessionPage(entry.getKey(), title, entry.getValue());
                    })
                    .collect(Collectors.toList());
            // The groupingBy map gives no order promise, so pages are sorted by key through
            // compareTo.
            Collections.sort(sessionPages);
            return Observable.just(sessionPages);
        }
    }

    /**
     * Agenda types of a session, each paired with the row render type used to draw it; lookups
     * fall back to Regular.
     */
    public enum SessionType {

        Regular("regular", RowRenderType.RegularSession2Row),
        Master("master", RowRenderType.MasterSession2Row),
        Track("track", RowRenderType.TrackSession2Row);

        public final String type;
        public final RowRenderType rowRenderType;

        SessionType(String type, RowRenderType rowRenderType) {
            this.type = type;
            this.rowRenderType = rowRenderType;
        }

        /**
         * @param rowRenderType rowRenderType
         * @return this row render type or Regular if not found
         */
        public static SessionType fromRowRenderType(RowRenderType rowRenderType) {
            if (rowRenderType == null) {
                return Regular;
            }
            for (SessionType sessionType : SessionType.values()) {
                // Matches by identity against each constant's render type; a null or unmatched
                // value falls back to Regular.
                if (sessionType.rowRenderType == rowRenderType)
                    return sessionType;
            }
            return Regular;
        }

        public static SessionType fromSingleSessionData(Map<String, Object> data) {
            // The agenda_type value is cast to String, so any other non-null type there throws
            // ClassCastException.
            return fromString((String) data.get(AGENDA_TYPE));
        }

        public static SessionType fromString(String type) {
            // Matching ignores case, so "MASTER" gives Master; null or an unknown value such as
            // "x" gives Regular.
            if (type == null) {
                return Regular;
            }
            for (SessionType s : SessionType.values()) {
                if (s.type.equalsIgnoreCase(type))
                    return s;
            }
            return Regular;
        }

        public String getString() {
            return this.type;
        }
    }
}
