/*
 * Shows a nav doc's data source as a searchable, filterable list. It loads the raw source,
 * converts each batch of maps into row infos with BaseRowsDataCalculator on the main thread, and
 * adds them to the adapter. Each batch also rebuilds the filter choices through the parent class.
 * The toolbar holds a search box whose text is passed to the view, and a remove-filters button
 * clears the selections and saves the document before filtering again. Loaded rows are cached in
 * baseRowInfos, so a recreated view refills the adapter without loading the source again.
 */
package com.prirero.android.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.adapters.listviews.FilteringFinishedListener;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.SimpleAppReloadReceiver;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.DecoratedNavDoc;
import com.prirero.android.tasks.precalculaterows.BaseRowsDataCalculator;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.views.ListFragmentView;
import com.prirero.android.utils.ScreenUtils;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.SearchEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListNavFragment extends FilterableNavFragment<DecoratedNavDoc, ListFragmentView> implements FilteringFinishedListener {

    /**
     * Upper limit on the search box width, converted to pixels for the current screen.
     */
    private static final int MAX_SEARCH_VIEW_WIDTH_DP = 200;

    private ListFragmentView listFragmentView;
    /**
     * Accumulates every loaded batch and outlives view recreation while the fragment lives; it
     * stays null until the first non-empty batch arrives.
     */
    private List<BaseRowInfo> baseRowInfos;

    private MenuItem searchMenuItem;

    private SearchView searchView;
    /**
     * The empty string means no search; a non-empty search term on the nav doc replaces it when
     * the search view is set up.
     */
    private String searchQuery = "";

    /**
     * Empty batches are ignored completely, so baseRowInfos can stay null when the source yields
     * no rows.
     */
    private void addListSourceItems(List<BaseRowInfo> items, boolean shouldApply) {

        if (items.isEmpty()) {
            return;
        }

        if (baseRowInfos == null) {
            baseRowInfos = new ArrayList<>();
        }

        baseRowInfos.addAll(items);
        addListSourceItemsInAdapter(items, shouldApply);
    }

    /**
     * Each call rebuilds the filter choices from only the rows it is given: a single batch during
     * loading, or the whole cache when the view is recreated.
     */
    private void addListSourceItemsInAdapter(List<BaseRowInfo> items, boolean shouldApply) {
        if (items.isEmpty()) {
            return;
        }

        listFragmentView.getAdapter().addAll(items);
        loadAndBuildFiltersChoices(shouldApply, items);
        listFragmentView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Only a non-empty search term replaces the current query.
     */
    private void initSearchQueryEventually() {
        if (getNavDoc().getSearchTerm() != null && !getNavDoc().getSearchTerm().isEmpty()) {
            searchQuery = getNavDoc().getSearchTerm();
        }
    }

    /**
     * The listeners are attached before the query is restored, so the setQuery call in
     * showSearchTextIfNecessary reaches onQueryTextChange and the restored text filters the list.
     */
    private void initSearchView() {
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setMaxWidth(ScreenUtils.pxFromDp(mApp, MAX_SEARCH_VIEW_WIDTH_DP));
        Themer.themeSearchView(searchView);
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_FILTER);
        addSearchViewListeners();
        initSearchQueryEventually();
        showSearchTextIfNecessary();
    }

    private void onDsLoadFinished() {
        trackDsLoadFinished();
        listFragmentView.hideProgressBar();
    }

    /**
     * Does nothing before onCreateView has built the list view.
     */
    private void searchingQuery() {
        if (listFragmentView != null) {
            listFragmentView.onSearch(searchQuery);
        }
    }

    private void trackSearchEvent() {
        AnalyticManager.getInstance().add(new SearchEvent(false));
    }

    @VisibleForTesting
    public void addSearchViewListeners() {
        // Gaining focus is tracked as a search event. Losing focus with no query text collapses
        // the box back to its icon.
        searchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                trackSearchEvent();
            } else if (Strings.isNullOrEmpty(searchQuery)) {
                searchView.onActionViewCollapsed();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes that arrive before the list view exists are dropped without being
                // stored.
                if (listFragmentView == null) {
                    return true;
                }

                searchQuery = newText;
                searchingQuery();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                // A submit hides the keyboard, applies the text, drops focus and shows the filter
                // button again if the nav doc supports filters.
                DeviceHelper.forceHideKeyboard(getActivity());
                searchQuery = text;
                searchingQuery();
                searchView.clearFocus();
                showFilterMenuItem();
                return true;
            }
        });
    }

    /**
     * Replaces all rows with ones recomputed from raw rows. It needs baseRowInfos to be non-null,
     * meaning at least one batch was loaded before. shouldApply is false here, so the filters
     * document is always reapplied to the new rows. On completion the empty placeholder is chosen
     * by whether the adapter is empty.
     */
    public void recalculateRows(List rows) {
        baseRowInfos.clear();
        listFragmentView.getAdapter().clear();
        listFragmentView.getAdapter().notifyDataSetChanged();

        new BaseRowsDataCalculator(getNavDoc(), rows)
                .getRowInfos()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        rowInfos -> addListSourceItems(rowInfos, false),
                        e -> PrireRoLog.e(SourceConsumer.TAG, "Unable to calculate rows", e),
                        () -> {
                            if (listFragmentView.getAdapter().isEmpty()) {
                                listFragmentView.showNothingFoundPlaceholder();
                            } else {
                                listFragmentView.hideNoDataPlaceholder();
                            }
                        }
                );
    }

    @NonNull
    @Override
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        // App reload broadcasts are routed to this fragment's onReloadTriggered, which loads the
        // source again.
        return new SimpleAppReloadReceiver() {
            @Override
            protected void onReloadTriggered() {
                ListNavFragment.this.onReloadTriggered();
            }
        };
    }

    @NonNull
    @Override
    protected RecyclerView getRecyclerView() {
        return view.getViewHolder().recyclerView;
    }

    @VisibleForTesting
    public void hideFilterMenuItemEventually() {
        // The filter button is hidden only while there is no search text.
        if (filtersMenuItem.isVisible() && searchQuery.isEmpty()) {
            filtersMenuItem.setVisible(false);
        }
    }

    @Override
    protected void initAnalyticsTracking() {
        super.initAnalyticsTracking();
        analyticsNavEvent.setDs(getNavDoc().getDataSource());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that onPoppedFromBackStack runs when the filter screen is popped.
        registerBackStackListener();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        View fragmentRootView = inflateFragmentView(inflater, container, R.layout.fragment_list_nav);
        listFragmentView = new ListFragmentView(this, getNavDoc(), fragmentRootView);

        listFragmentView.setAdapter(getNavDoc());
        listFragmentView.setSearchTemplate(getNavDoc().getSearchTemplate());
        listFragmentView.setOnRemoveFiltersButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selections are cleared in memory first and the document is then saved on a
                // background task. The list is filtered again only after the save succeeds. This
                // requires filtersDocument to be loaded.
                filtersDocument.clearSelectedFilters();
                listFragmentView.hideNoDataPlaceholder();

                new SimpleTask() {

                    @Override
                    protected void doInBackground() throws IOException, KeyValueDb.KeyValueDbException {
                        KeyValueDb eventSettingsDb = CoreFragment.mApp.getActiveEvent().getEventSettingsDb();
                        eventSettingsDb.put(filtersDocument.getId(), filtersDocument);
                    }

                    @Override
                    protected void onError(Throwable throwable) {
                        super.onError(throwable);
                        ErrorUiNotifier.showDialog(1600,
                                "general.operation_failed");
                    }

                    @Override
                    protected void onSuccess() {
                        listFragmentView.filter(filtersDocument);
                    }
                }.execute();
            }
        });

        // On the first view creation the source is loaded; on recreation the cached rows are put
        // back into the new adapter.
        if (baseRowInfos == null) {
            listFragmentView.showProgressBar();
            trackDsLoadStart();
            getNavDoc()
                    .getSourceLoader()
                    .loadSource(
                            new SourceConsumer() {
                                @Override
                                public void onError() {
                                    // A failed source load shows the nothing-found placeholder.
                                    listFragmentView.showNothingFoundPlaceholder();
                                }

                                @Override
                                @SuppressLint("CheckResult")
                                public void onSourceLoaded(@NonNull List<Map<String, Object>> source) {
                                    new BaseRowsDataCalculator(getNavDoc(), source)
                                            .getRowInfos()
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(
                                                    rowInfos -> {
                                                        // Each batch uses shouldApply true, so saved
                                                        // selections are applied. The progress bar and
                                                        // content switch happen on every batch.
                                                        addListSourceItems(rowInfos, true);
                                                        onDsLoadFinished();
                                                        listFragmentView.showContent();
                                                    },
                                                    e -> PrireRoLog.e(SourceConsumer.TAG, "Unable to calculate rows", e),
                                                    () -> {
                                                        // Runs once all batches are done, and decides
                                                        // between the empty placeholder and the content.
                                                        if (listFragmentView.getAdapter().isEmpty()) {
                                                            listFragmentView.showNothingFoundPlaceholder();
                                                        } else {
                                                            listFragmentView.hideNoDataPlaceholder();
                                                        }
                                                    }
                                            );
                                }
                            }
                    );

        } else {
            addListSourceItemsInAdapter(baseRowInfos, true);
        }

        listFragmentView.setupViews();

        return listFragmentView.getView();
    }

    @Override
    public void onFilteringFinished(FilterResult result) {
        // Only the no-match result changes the screen; other results leave it as it is.
        if (result == FilterResult.NOTHING_MATCH_FILTERS) {
            listFragmentView.showNothingMatchPlaceholder();
        }
    }

    @Override
    protected void onPoppedFromBackStack() {
        // After the filter screen closes, the document is dropped so it is read again from the
        // store. Tablets rebuild it at once from the adapter's initial values with shouldApply
        // false, which reapplies the filters to the list.
        if (filterMenuClicked) {
            filtersDocument = null;
            if (mApp.isTablet()) {
                loadAndBuildFiltersChoices(false, listFragmentView.getAdapter().getInitialValues());
            }
            filterMenuClicked = false;
        }
    }

    /**
     * A reload hands the freshly loaded source to ListNavConsumer.
     */
    @Override
    protected void onReloadTriggered() {
        getNavDoc()
                .getSourceLoader()
                .loadSource(
                        new ListNavConsumer(this)
                );
    }

    @VisibleForTesting
    public void setFilterDocument(FiltersDocument filtersDocument) {
        this.filtersDocument = filtersDocument;
    }

    @VisibleForTesting
    public void setFiltersMenuItem(MenuItem filtersMenuItem) {
        this.filtersMenuItem = filtersMenuItem;
    }

    @Override
    public void setNavMenu() {
        super.setNavMenu();

        Menu menu = inflateMenu(R.menu.list_nav_options);
        // Search is offered only when the nav doc exists and is marked searchable.
        boolean showSearchMenuItem = getNavDoc() != null && getNavDoc().isSearchable();

        addFiltersMenu(menu.findItem(R.id.menu_filtering_trigger));

        searchMenuItem = menu.findItem(R.id.menu_search);

        if (!showSearchMenuItem) {
            searchMenuItem.setVisible(false);
        }

        // The search item is titled and wired only when the menu actually contains it.
        if (showSearchMenuItem) {
            if (searchMenuItem == null) {
                return;
            }
            searchMenuItem.setTitle(getTrHelper().find("general.search"));
            initSearchView();
        }

        Themer.themeMenuIcons(menu);
    }

    @VisibleForTesting
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    @VisibleForTesting
    public void setSearchView(SearchView searchView) {
        this.searchView = searchView;
    }

    @VisibleForTesting
    public void showFilterMenuItem() {
        // The button is shown only if it is currently hidden and the nav doc supports filters.
        if (!filtersMenuItem.isVisible() && shouldAddFilterMenu()) {
            filtersMenuItem.setVisible(true);
        }
    }

    @VisibleForTesting
    public void showSearchTextIfNecessary() {
        // Restores a saved query as a submitted search, expands the box and removes focus so the
        // keyboard does not open.
        if (!Strings.isNullOrEmpty(searchQuery)) {
            searchView.setQuery(searchQuery, /*submitted*/ true);
            searchView.setIconified(false);
            searchView.clearFocus();
        }
    }
}
