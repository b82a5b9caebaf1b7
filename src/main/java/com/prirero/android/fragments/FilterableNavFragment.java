/*
 * Adds a filter feature to navigation fragments whose nav doc has filter settings. The filter
 * choices are built from those settings and the loaded rows, then kept in a per-nav-doc document
 * in the active event's settings key-value store. loadAndBuildFiltersChoices does the store work
 * off the UI thread, puts the result in filtersDocument, updates the filter button icon and asks
 * the view to filter. A tap on the filter button starts a background task that waits until
 * filtersDocument is non-null and then opens FilterFragment. filtersDocument and filtersMenuItem
 * are shared by the menu setup, the load task and subclasses, so either one may be set first.
 */
package com.prirero.android.fragments;

import android.view.MenuItem;
import android.widget.Toast;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.Filter;
import com.prirero.android.models.FilterSettings;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.navdoc.SearchableAndFilterableNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.views.FilterableFragmentView;
import com.prirero.android.utils.RenderValues;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public abstract class FilterableNavFragment<ND extends SearchableAndFilterableNavDoc, V extends FilterableFragmentView<?, ?>> extends ScrollableNavFragment<ND, V> {

    /**
     * Null until the load task finishes, or until its error path puts in an empty fallback
     * document; the filter button's click task polls for this to become non-null.
     */
    protected FiltersDocument filtersDocument;

    protected MenuItem filtersMenuItem;

    /**
     * Set on every filter button tap; subclasses read it and reset it once the filter screen has
     * been closed.
     */
    protected boolean filterMenuClicked;

    /**
     * Holds the task that is waiting for filtersDocument so onStop can cancel it; it is cleared on
     * both success and error.
     */
    protected SimpleTask checkFiltersDocTask;

    /**
     * Opens FilterFragment for the current nav doc under the tag "<docId>-filter". The tag lookup
     * stops a second copy from stacking when the button is tapped again while one is showing, and
     * nothing is added once the fragment has no activity.
     */
    final void showFilterFragmentEventually() {

        ND navDoc = getNavDoc();
        String filterDocId = navDoc.getId();

        String filterFragmentTag = filterDocId + "-filter";
        FilterFragment fragment = FilterFragment.newInstance(filterDocId, this.filtersDocument);

        if (getActivity() != null && getActivity().getSupportFragmentManager().findFragmentByTag(filterFragmentTag) == null) {
            FragmentHelper.addTopFragment(fragment, filterFragmentTag, false);
        }
    }

    /**
     * Initializes the filters menu button appropriately.
     *
     * @param menuItem the filters menu button item
     */
    protected final void addFiltersMenu(MenuItem menuItem) {

        // A menu that lacks the filter item leaves filtersMenuItem unchanged.
        if (menuItem == null) {
            return;
        }

        // Stored even when it is about to be hidden, so that a later load result and subclasses
        // can still change its icon or visibility.
        filtersMenuItem = menuItem;

        if (!shouldAddFilterMenu()) {
            menuItem.setVisible(false);
            return;
        }

        // The icon is only set here if the filters are already loaded; otherwise the load task's
        // onSuccess sets it once filtersDocument arrives.
        if (filtersDocument != null) {
            menuItem.setIcon(filtersDocument.hashSelectedFilters()
                    ? R.drawable.ic_filter_selected : R.drawable.ic_filter_unselected);
            Themer.themeMenuItemIcon(menuItem);
        }

        menuItem.setOnMenuItemClickListener(item -> {
                    filterMenuClicked = true;
                    // Polls once a second in the background until filtersDocument is non-null,
                    // then opens the filter screen. It finishes even if loading failed, because
                    // the load error path puts in an empty document.
                    checkFiltersDocTask = new SimpleTask() {
                        @Override
                        protected void doInBackground() throws Exception {
                            // Wait until the filters document has been loaded
                            while (filtersDocument == null) {
                                Thread.sleep(TimeUnit.SECONDS.toMillis(1));
                            }
                        }

                        @Override
                        protected void onError(Throwable throwable) {
                            Toast.makeText(PrireRoApplication.getInstance().getApplicationContext(),
                                    "Unable to display filter try again or contact Acme", Toast.LENGTH_SHORT).show();
                            checkFiltersDocTask = null;
                        }

                        @Override
                        protected void onSuccess() {
                            checkFiltersDocTask = null;
                            showFilterFragmentEventually();
                        }
                    };
                    checkFiltersDocTask.execute();
                    // Returning true marks the click as handled.
                    return true;
                }
        );
    }

    /**
     * Builds the filter choices from the given rows, merges them with the stored document and
     * applies the result to the view. It returns without loading when the nav doc has no id or no
     * filter settings, which leaves filtersDocument as it was. With shouldApply true, the list is
     * only filtered if the document already has selected choices.
     */
    protected void loadAndBuildFiltersChoices(final boolean shouldApply, final List<? extends BaseRowInfo> originalCollectionRows) {

        ND navDoc = getNavDoc();
        final String filterDocId = navDoc.getId();

        if (filterDocId == null || navDoc.getFilterSettings() == null) {
            return;
        }

        //access DB and render choices - so as not to block UI
        new AsyncTask<Void, Void, FiltersDocument>() {

            @Override
            protected void onError(Throwable t) {
                // If loading fails, an empty document with the generated id is used, so a waiting
                // filter button click can still proceed; the icon is not updated and the view is
                // not filtered in this path.
                Timber.e("Error at loading filter for doc: " + getNavDoc().getId(), t);
                // Fall back to an empty filters document
                filtersDocument = new FiltersDocument();
                filtersDocument.setId(FiltersDocument.generateFilterId(getNavDoc()));
            }

            @Override
            protected FiltersDocument doInBackground(Void... params) throws IOException {
                //access the filters doc collection
                KeyValueDb db = CoreFragment.mApp.getActiveEvent().getEventSettingsDb();

                FiltersDocument resultFiltersDoc;

                // The store key is derived from the nav doc, so each list screen keeps its own
                // filters document.
                String filterDocIdWithPrefix = FiltersDocument.generateFilterId(getNavDoc());
                ArrayList<Filter> renderedFilters = renderedFilters(getNavDoc().getFilterSettings(), originalCollectionRows);

                boolean sameFilters;

                try {
                    resultFiltersDoc = db.get(filterDocIdWithPrefix, FiltersDocument.class);
                    // If the freshly rendered filters differ from the stored available filters,
                    // the stored ones are replaced and the selections are dropped, because those
                    // selections were made against the old choice lists.
                    sameFilters = renderedFilters.equals(resultFiltersDoc.getAvailableFilters());

                    if (!sameFilters) {
                        // Update the doc
                        resultFiltersDoc.setAvailableFilters(renderedFilters);
                        resultFiltersDoc.setSelectedFilterChoices(null);
                    }
                } catch (KeyValueDb.KeyValueDbException e) {

                    // A missing key arrives as KeyValueDbException. A new document is then created
                    // with no selections and written to the store; an IOException from that write
                    // goes to onError.
                    Timber.i("Filter doc doesn't exist yet, create a new one for " + getNavDoc().getId(), e);
                    //if filterDoc doesn't exist - create a new one and persist
                    resultFiltersDoc = new FiltersDocument();
                    resultFiltersDoc.setId(FiltersDocument.generateFilterId(getNavDoc()));
                    resultFiltersDoc.setAvailableFilters(renderedFilters);
                    // persist
                    db.put(filterDocIdWithPrefix, resultFiltersDoc);

                }
                return resultFiltersDoc;
            }

            @Override
            protected void onSuccess(FiltersDocument filtersDocument) {
                FilterableNavFragment.this.filtersDocument = filtersDocument;

                if (FilterableNavFragment.this.filtersMenuItem != null) {
                    FilterableNavFragment.this.filtersMenuItem.setIcon(FilterableNavFragment.this.filtersDocument.hashSelectedFilters()
                            ? R.drawable.ic_filter_selected : R.drawable.ic_filter_unselected);
                    Themer.themeMenuItemIcon(FilterableNavFragment.this.filtersMenuItem);
                }

                // On an initial load (shouldApply true), a document without selections leaves the
                // list as it is. A call with false always reapplies the document to the view.
                if (shouldApply && !FilterableNavFragment.this.filtersDocument.hashSelectedFilters()) {
                    return;
                }

                // view is null while the fragment has no view, so only the icon and the field are
                // updated then.
                if (view != null) {
                    if (FilterableNavFragment.this.filtersDocument.hashSelectedFilters()) {
                        view.displaySnackbar(getTrHelper().find("filters.applying_filters"), 0);
                    }
                    FilterableNavFragment.this.view.filter(FilterableNavFragment.this.filtersDocument);
                }
            }

        }.execute();
    }

    @Override
    public void onStop() {
        // Cancels a pending wait so the filter screen is not opened after the fragment has
        // stopped.
        if (checkFiltersDocTask != null) {
            checkFiltersDocTask.cancel(true);
        }
        super.onStop();
    }

    /**
     * Computes the actual possible values for each of the choices for a filter.
     *
     * @return An arrayList renderedFilters where each element is the result of rendering each filter choice from the spec.
     */
    protected ArrayList<Filter> renderedFilters(
            List<FilterSettings> filterSpecs,
            List<? extends BaseRowInfo> items) {

        // Filter specs marked as reset are skipped, so the result can be shorter than filterSpecs.
        // Each title is rendered through Mustache with an empty RenderValues. The choices are
        // either the predefined values or the union of each row's rendered values, with exact-case
        // duplicates removed, sorted case-insensitively. Example: two rows yielding ["b","A"] and
        // then ["A","c"]; removeAll leaves ["c"] from the second row, giving ["b","A","c"], which
        // sorts to ["A","b","c"].
        ArrayList<Filter> renderedFilters = new ArrayList<>(filterSpecs.size());

        for (FilterSettings filterSpec : filterSpecs) {

            if (filterSpec.isReset()) {
                continue;
            }

            Filter filter = new Filter();

            RenderValues renderer = new RenderValues();

            String title = filterSpec.getTitleTemplate();
            filter.setTitle(MustacheHelper.execute(title, renderer));

            filter.setCollapsed(filterSpec.isCollapsed());

            ArrayList<String> renderedValues = new ArrayList<>();

            // With no predefined values and a null items list, the filter ends up with no choices.
            if (filterSpec.getPredefinedValues().isEmpty()) {
                if (items != null) {
                    for (BaseRowInfo row : items) {
                        //render all the possible values for this Row
                        List<String> itemFilterValues = filterSpec.getRenderedFilterChoiceValuesForRow(row.rawData);
                        // Ignore duplicates
                        itemFilterValues.removeAll(renderedValues);
                        renderedValues.addAll(itemFilterValues);
                    }
                }
            } else {
                renderedValues.addAll(filterSpec.getPredefinedValues());
            }

            // Finally sort them
            Collections.sort(renderedValues, String.CASE_INSENSITIVE_ORDER);
            filter.setChoicesName(renderedValues);
            renderedFilters.add(filter);
        }

        return renderedFilters;
    }

    /**
     * The button is offered only when the nav doc exists and has a non-empty filter settings list
     * and an id; the id is needed for both the store key and the fragment tag.
     */
    protected boolean shouldAddFilterMenu() {
        return getNavDoc() != null && getNavDoc().getFilterSettings() != null && getNavDoc().getFilterSettings().size() > 0 && getNavDoc().getId() != null;
    }
}
