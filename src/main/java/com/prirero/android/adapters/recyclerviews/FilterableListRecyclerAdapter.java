/*
 * Backs a searchable, filterable list with two lists: the inherited full list and filteredList,
 * which is what the RecyclerView shows. filter stores the current FiltersDocument and rebuilds the
 * visible rows. search starts again from the filtered full list and keeps the rows whose rendered
 * search template contains the query. Both paths go through the overridable refreshList and then
 * call notifyDataSetChanged, while addAll and clear keep both lists in step.
 */
package com.prirero.android.adapters.recyclerviews;

import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.Filter;
import com.prirero.android.models.FilterSettings;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.navdoc.SearchableAndFilterableNavDoc;
import com.prirero.android.patched.ArrayMap;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FilterableListRecyclerAdapter<ND extends SearchableAndFilterableNavDoc> extends
        ListRecyclerAdapter<ND, BaseRowInflater.BaseRowViewHolder, BaseRowInfo> {

// ------------------------------ FIELDS ------------------------------

    protected List<BaseRowInfo> filteredList = new ArrayList<>();
    /**
     * The last filters passed to filter, reapplied on every search; null means no filtering.
     */
    private FiltersDocument currentFilters;

// --------------------------- CONSTRUCTORS ---------------------------

    public FilterableListRecyclerAdapter(ND navDoc){
        super(navDoc);
    }

// -------------------------- OTHER METHODS --------------------------

    private List<BaseRowInfo> filterValues(final List<BaseRowInfo> rowInfos, FiltersDocument filters, List<FilterSettings> filtersSettings){

        List<Filter> availableFilters = filters.getAvailableFilters();
        ArrayMap<Integer, HashSet<Integer>> selectedFilterChoicesMap = filters.getSelectedFilterChoices();
        // If any input is null or empty, the same list object is returned without a copy.
        if (availableFilters == null || availableFilters.isEmpty() || selectedFilterChoicesMap == null || selectedFilterChoicesMap.isEmpty() || filtersSettings == null || filtersSettings.isEmpty()){
            return rowInfos;
        }

        // Rows are removed from a copy, so the adapter's full list is never changed.
        final List<BaseRowInfo> filteredDatabinders = new ArrayList<>(rowInfos);

        // Filters combine by AND, and choices within one filter by OR. With choices
        // ["red","blue","green"] and selection {0:[1,2]}, a row survives when its rendered values
        // for filter 0 include "blue" or "green".
        for (Integer indexOfTheFilter : selectedFilterChoicesMap.keySet()) {
            HashSet<Integer> selectedIndexes = selectedFilterChoicesMap.get(indexOfTheFilter);

            //if filter has no selections, then ignore that filter
            if (selectedIndexes.isEmpty()){
                continue;
            }

            // The map key indexes both availableFilters and filtersSettings, so the two lists must
            // share one order.
            List<String> choicesForFilter = availableFilters.get(indexOfTheFilter).getChoicesName();
            ArrayList<String> selectedChoices = new ArrayList<>(selectedIndexes.size());
            for (Integer selectedFilterIndex : selectedIndexes) {
                String selectedChoice = choicesForFilter.get(selectedFilterIndex);
                selectedChoices.add(selectedChoice);
            }

            FilterSettings filterSetting = filtersSettings.get(indexOfTheFilter);

            for (Iterator<BaseRowInfo> iterator = filteredDatabinders.iterator(); iterator.hasNext();) {
                RowInfo rowInfo = iterator.next();
                ArrayList<String> filterValuesInThisRow = filterSetting.getRenderedFilterChoiceValuesForRow(rowInfo.rawData);
                // After retainAll, the list holds only the values this row shares with the
                // selected choices; an empty result means no match, and the row is dropped.
                filterValuesInThisRow.retainAll(selectedChoices);
                if (filterValuesInThisRow.isEmpty()){
                    iterator.remove();
                }
            }
        }

        return filteredDatabinders;
    }

    /**
     * With no filters set, the full list itself is returned rather than a copy.
     */
    private List<BaseRowInfo> getFilteredList(){
        if (currentFilters == null){
            return list;
        }

        return filterValues(list, currentFilters, navDoc.getFilterSettings());
    }

    private String replaceSpecialCharacters(String query){
        // Escapes bare ampersands to match the escaped HTML that the Mustache template renders.
        // For example "a & b" becomes "a &amp; b", while an existing "&amp;" is left as it is.
        query = query.replaceAll("&(?!amp;)", "&amp;");
        return query;
    }

    private List<BaseRowInfo> searchValues(final List<BaseRowInfo> rowInfos, String query, String template){
        final List<BaseRowInfo> searchedValues = new ArrayList<>();
        query = query.toLowerCase();

        // Matching rows are kept in their original order.
        for(int i = 0; i < rowInfos.size(); i++){
            BaseRowInfo baseRowInfo = rowInfos.get(i);
            if(match(baseRowInfo.rawData, query, template)){
                searchedValues.add(baseRowInfo);
            }
        }
        return searchedValues;
    }

    public void addAll(final List<BaseRowInfo> databinders) {
        super.addAll(databinders);
        filteredList.addAll(databinders);
    }

    public void clear() {
        super.clear();
        filteredList.clear();
    }

    public void filter(FiltersDocument currentFilters){
        this.currentFilters = currentFilters;
        // The visible list is rebuilt before the change is announced, so the RecyclerView reads
        // the new count.
        refreshList(getFilteredList());
        notifyDataSetChanged();
    }

    public List<BaseRowInfo> getVisibleList(){
        return filteredList;
    }

    protected boolean match(RenderValues rawValues, String query, String template){

        // The search template is rendered against the row's raw values and lowercased; search has
        // already lowercased the query, so matching ignores case.
        String filteredContentToSearch = MustacheHelper.execute(template, rawValues).toLowerCase();
        query = replaceSpecialCharacters(query);

        // Whitespace is removed on both sides, so the query "ab c" matches the rendered text "a
        // bc".
        return StringUtils.deleteWhitespace(filteredContentToSearch).contains(StringUtils.deleteWhitespace(query));
    }

    protected void refreshList(List<BaseRowInfo> filteredList) {
        this.filteredList.clear();
        getVisibleList().addAll(filteredList);
    }

    public void search(String query){
        // Every search starts from the filter result, not from the previous search result, so a
        // shorter query widens the list again.
        List<BaseRowInfo> visibleList = getFilteredList();

        // An empty query shows the filter result unchanged.
        if (query.isEmpty()){
            refreshList(visibleList);
        }
        else{
            visibleList = searchValues(visibleList, query.toLowerCase(), navDoc.getSearchTemplate());
            refreshList(visibleList);
        }
        notifyDataSetChanged();
    }
}
