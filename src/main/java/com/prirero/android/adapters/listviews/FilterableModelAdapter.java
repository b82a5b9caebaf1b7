/*
 * Narrows the rows of BaseModelAdapter in two stages through the inner ModelFilter: first by the
 * selected filter choices, then by a text search against a rendered mustache template. Callers
 * configure the filter with setSelectedFilters, setSearchText and setSearchTemplate, then call
 * filter(). As with any android.widget.Filter, performFiltering runs off the main thread and
 * starts from originalValues on each run; publishResults replaces the shown rows and reports the
 * outcome to the FilteringFinishedListener. The nothingAfterFiltering flag records whether the
 * filter stage emptied the list, so the listener can tell a filter miss from a search miss.
 */
package com.prirero.android.adapters.listviews;

import android.content.Context;
import android.widget.Filter;

import com.google.common.base.Strings;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.FilterSettings;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.navdoc.SearchableAndFilterableNavDoc;
import com.prirero.android.patched.ArrayMap;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter whose rows can be narrowed down by the selected filters and by a
 * search text matched against a mustache search template.
 */
public class FilterableModelAdapter<ND extends SearchableAndFilterableNavDoc> extends BaseModelAdapter<ND> {
    protected static final String TAG = FilterableModelAdapter.class.getSimpleName();
    /**
     * Created lazily by getFilter; getFilter returns the same instance on every later call.
     */
    protected ModelFilter modelFilter;
    /**
     * Lives on the outer adapter but is written through ModelFilter.setSearchTemplate and read in
     * performFiltering.
     */
    protected String searchTemplate;

    public FilterableModelAdapter(FilteringFinishedListener filteringFinishedListener, Context context, ND navDocument) {
        super(filteringFinishedListener, context, navDocument);
    }

    public FilterableModelAdapter(Context context, ND navDocument) {
        super(context, navDocument);
    }

    public FilterableModelAdapter(FilteringFinishedListener filteringFinishedListener, Context context, ND navDocument, List<BaseRowInfo> values) {
        super(filteringFinishedListener, context, navDocument, values);
    }

    public FilterableModelAdapter(Context context, ND navDocument, List<BaseRowInfo> values) {
        super(context, navDocument, values);
    }

    @Override
    public ModelFilter getFilter() {
        if (modelFilter == null) {
            modelFilter = new ModelFilter(filteringFinishedListener);
        }
        return modelFilter;
    }

    /**
     * Requires getFilter to have been called first, because modelFilter is created only there.
     */
    public void resetSearch() {
        /*
         * This will
         * 1) reset search string to null
         * 2) apply filters and search (all rows returned)
         * 3) show all rows
         */
        modelFilter.setSearchText(null);
        // performFiltering does not read the constraint, so rows are still narrowed by any
        // selected filters; only the search stage is skipped.
        modelFilter.filter(null);

        // Filter.filter queues the work and returns, so this refreshes the rows shown now;
        // publishResults notifies again once the new rows arrive.
        notifyDataSetChanged();
    }

    public class ModelFilter extends Filter {
        protected String searchText;
        protected FiltersDocument selectedFilters;
        /**
         * Set when a stage yields no rows; notifyOnFilteringFinishedListeners reads
         * nothingAfterFiltering and resets both flags, but only when a listener is set.
         */
        protected boolean nothingAfterFiltering;
        protected boolean nothingAfterSearch;
        protected FilteringFinishedListener filteringFinishedListener;

        public ModelFilter(FilteringFinishedListener filteringFinishedListener) {
            this.filteringFinishedListener = filteringFinishedListener;
        }

        private String replaceSpecialCharacters(String input) {
            // Escapes bare ampersands so the search text matches the template output, which
            // renders them as &amp;; an existing &amp; is left alone.
            return input.replaceAll("&(?!amp;)", "&amp;");
        }

        /**
         * Marks nothingAfterFiltering when no row survives, which later selects
         * NOTHING_MATCH_FILTERS.
         */
        public List<BaseRowInfo> applyFilters(List<BaseRowInfo> originalValues, FiltersDocument selectedFilters, List<FilterSettings> filterSettings) {
            List<BaseRowInfo> filteredValues = filterValues(originalValues, selectedFilters, filterSettings);
            if (filteredValues.isEmpty()) {
                nothingAfterFiltering = true;
            }
            return filteredValues;
        }

        protected List<BaseRowInfo> applySearch(List<BaseRowInfo> originalValues, String searchText, String searchTemplate) {
            List<BaseRowInfo> filteredValues = searchValues(originalValues, searchText, searchTemplate);
            if (filteredValues.isEmpty()) {
                nothingAfterSearch = true;
            }
            return filteredValues;
        }

        /**
         * Selected choices of one filter are ORed and separate filters are ANDed: a row survives a
         * filter if any of its rendered choice values is among that filter's selected choice
         * names. If any of the three inputs is null or empty, originalValues itself is returned
         * without a copy.
         */
        protected List<BaseRowInfo> filterValues(List<BaseRowInfo> originalValues, FiltersDocument selectedFilters,
                                                 List<FilterSettings> filterSettings) {
            List<BaseRowInfo> filteredData = originalValues;

            ArrayList<com.prirero.android.models.Filter> availableFilters = selectedFilters.getAvailableFilters();
            ArrayMap<Integer, HashSet<Integer>> selectedFilterChoices = selectedFilters.getSelectedFilterChoices();

            if (availableFilters != null && !availableFilters.isEmpty()
                    && selectedFilterChoices != null && !selectedFilterChoices.isEmpty()
                    && filterSettings != null && !filterSettings.isEmpty()) {

                // Copy first so that iterator.remove below removes from this copy and never from
                // originalValues.
                filteredData = new ArrayList<>(filteredData);

                for (Integer currentFilterIndex : selectedFilterChoices.keySet()) {
                    HashSet<Integer> currentSelectedFilterChoiceIndices =
                            selectedFilterChoices.get(currentFilterIndex);

                    final int currentSelectedFilterChoiceIndicesSize = currentSelectedFilterChoiceIndices.size();
                    
                    // A filter with no selected choices keeps every row.
                    if (currentSelectedFilterChoiceIndicesSize == 0) {
                        continue; // skip it since it does not affect the filtering
                    }

                    // Collect the names of the selected choices of the current filter
                    ArrayList<String> currentSelectedChoiceNames = new ArrayList<>(currentSelectedFilterChoiceIndicesSize);

                    // The same key indexes availableFilters and filterSettings, so both lists must
                    // be in the same order; a key past either list's end throws. Example: choice
                    // names ["a","b","c"] with selected indices {1,2} gives ["b","c"].
                    List<String> currentFilterChoiceNames = availableFilters.get(currentFilterIndex).getChoicesName();
                    for (Integer selectedJsonChoiceIndex : currentSelectedFilterChoiceIndices) {
                        currentSelectedChoiceNames.add(currentFilterChoiceNames.get(selectedJsonChoiceIndex));
                    }

                    FilterSettings choicesRenderSettings = filterSettings.get(currentFilterIndex);

                    Iterator<BaseRowInfo> iterator = filteredData.iterator();
                    while (iterator.hasNext()) {
                        BaseRowInfo rowInfo = iterator.next();

                        ArrayList<String> renderedChoicesValues =
                                    choicesRenderSettings.getRenderedFilterChoiceValuesForRow(rowInfo.rawData);

                        // if there are no items in intersection set, remove this object
                        renderedChoicesValues.retainAll(currentSelectedChoiceNames);
                        if (renderedChoicesValues.isEmpty()) {
                            iterator.remove();
                        }
                    }
                }
            }

            return filteredData;
        }

        /*
         * Returns true if any of the '|'-separated option names is among the selected choices.
         */
        protected boolean isInSelectedChoices(ArrayList<String> selectedChoices,
                                              String currentOptionNamesAsSingleString) {

            List<String> currentOptionNames;

            // split takes a regex, hence the escaped pipe; for example "x|y" with selected ["y"]
            // returns true.
            if (currentOptionNamesAsSingleString.contains("|")) {
                // multi-select filter choice
                currentOptionNames = Arrays.asList(currentOptionNamesAsSingleString.split("\\|"));
            } else {
                // single-select filter choice
                currentOptionNames = Collections.singletonList(currentOptionNamesAsSingleString);
            }

            // find any of 'currentOptionNames' that is present already in the list of selected choices
            for (String optionName : currentOptionNames) {
                if (selectedChoices.contains(optionName)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * searchText must already be lower case, as searchValues passes it; after escaping, "a &
         * b" becomes "a &amp; b" before it is matched against the lower-cased rendered template.
         */
        protected boolean match(RenderValues rowValues, String searchText, String searchTemplate) {
            // Render the search template and compare in lower case
            String toSearch = MustacheHelper.execute(searchTemplate, rowValues).toLowerCase();
            return toSearch.contains(replaceSpecialCharacters(searchText));
        }

        /**
         * Checked in order: a count equal to the original size gives ALL_MATCH_FILTERS, even when
         * both are 0. Any other nonzero count gives SOME_ROWS_MATCH. Zero after an emptying filter
         * stage gives NOTHING_MATCH_FILTERS, and any other zero gives NOTHING_MATCH_SEARCH.
         */
        protected void notifyOnFilteringFinishedListeners(int numberOfFilteredElements) {
            if (filteringFinishedListener != null) {
                FilteringFinishedListener.FilterResult result;
                if (numberOfFilteredElements == getOriginalValues().size()) {
                    result = FilteringFinishedListener.FilterResult.ALL_MATCH_FILTERS;
                } else if (numberOfFilteredElements != 0) {
                    result = FilteringFinishedListener.FilterResult.SOME_ROWS_MATCH;
                } else if (nothingAfterFiltering) {
                    result = FilteringFinishedListener.FilterResult.NOTHING_MATCH_FILTERS;
                } else {
                    result = FilteringFinishedListener.FilterResult.NOTHING_MATCH_SEARCH;
                }
                filteringFinishedListener.onFilteringFinished(result);

                // The flags are reset only here, so they carry over to the next run when no
                // listener is set.
                nothingAfterFiltering = false;
                nothingAfterSearch = false;
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults fr = new FilterResults();

            // Reads the outer adapter's originalValues at the moment filtering runs.
            List<BaseRowInfo> workingList = originalValues;

            if (selectedFilters != null && selectedFilters.hashSelectedFilters()) {
                workingList = applyFilters(workingList, selectedFilters,
                        ((SearchableAndFilterableNavDoc) navDocument).getFilterSettings());
            }

            // A null or empty search text skips the search stage, and no rows are removed by it.
            if (!Strings.isNullOrEmpty(searchText)) {
                workingList = applySearch(workingList, searchText, searchTemplate);
            }

            // This may be originalValues itself when neither stage runs or the filter stage
            // returns it unchanged; publishResults only clears the shown rows, so that list is
            // left intact.
            fr.values = workingList;
            return fr;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears only the shown rows; originalValues is untouched.
            clear();
            if (results.values != null) {
                @SuppressWarnings("unchecked")
                List<BaseRowInfo> valuesToShow = (List<BaseRowInfo>) results.values;
                addAllToShow(valuesToShow);
                notifyOnFilteringFinishedListeners(valuesToShow.size());
            }
            notifyDataSetChanged();
        }

        /**
         * Lower-cases the search text once and always builds a new list, keeping rows in their
         * original order.
         */
        protected List<BaseRowInfo> searchValues(List<BaseRowInfo> originalValues, String searchText, String searchTemplate) {
            List<BaseRowInfo> filteredData = new ArrayList<>();
            String lcSearchText = searchText.toLowerCase();

            for (int i = 0; i < originalValues.size(); i++) {
                BaseRowInfo rowInfo = originalValues.get(i);

                if (match(rowInfo.rawData, lcSearchText, searchTemplate)) {
                    filteredData.add(rowInfo);
                }
            }

            return filteredData;
        }

        public void setSearchTemplate(String searchTemplate) {
            // Writes the outer adapter's field, so it is shared with anything else reading
            // searchTemplate.
            FilterableModelAdapter.this.searchTemplate = searchTemplate;
        }

        public void setSearchText(String searchText) {
            this.searchText = searchText;
        }

        public void setSelectedFilters(FiltersDocument selectedFilters) {
            this.selectedFilters = selectedFilters;
        }
    }
}
