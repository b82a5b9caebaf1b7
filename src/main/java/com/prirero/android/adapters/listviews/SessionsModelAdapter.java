/*
 * Turns a flat list of session rows into an expandable list. buildSessionGroups scans the rows and
 * opens a group at each Master or Regular row. Each Track row counts as a child of the latest
 * group if that group is a Master, until the next Master or Regular row. Group and child lookups
 * turn back into flat positions: the group row is at groupPositionIndex and child c is at
 * groupPositionIndex + c + 1. Every row is drawn by getView, which chooses an inflater from the
 * row's session type. Filtering and search keep this layout by writing a master row only when one
 * of its tracks matches.
 */
package com.prirero.android.adapters.listviews;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ExpandableListAdapter;
import android.widget.HeterogeneousExpandableList;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.models.Filter;
import com.prirero.android.models.FilterSettings;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.navdoc.SessionsNavDoc;
import com.prirero.android.patched.ArrayMap;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.inflaters.rowinfo.BaseSessionRowInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SessionsModelAdapter extends FilterableModelAdapter<SessionsNavDoc> implements ExpandableListAdapter, HeterogeneousExpandableList {
    /**
     * Holds the observers added through registerDataSetObserver; the notify overrides below signal
     * only these observers.
     */
    private final DataSetObservable mDataSetObservable;

    /**
     * One header row with its children: groupPositionIndex is the flat position of the header row,
     * and groupLength is the number of Track rows counted under it, read as the rows just after
     * it.
     */
    protected class SessionGroup {
        protected final int groupPositionIndex;
        protected final String groupType;
        protected int groupLength;

        public SessionGroup(int pI, String type) {
            groupLength = 0;
            groupPositionIndex = pI;
            groupType = type;
        }
    }

    /**
     * Kept in row order, so a group position is its index here. buildSessionGroups appends to it,
     * and only clear() empties it.
     */
    protected final List<SessionGroup> mSessionGroups;

    public SessionsModelAdapter(FilteringFinishedListener filteringFinishedListener, Context context, SessionsNavDoc navDoc,
            List<BaseRowInfo> showList) {
        super(filteringFinishedListener, context, navDoc, showList);
        mDataSetObservable = new DataSetObservable();
        mSessionGroups = new ArrayList<SessionGroup>();
        // Groups are built from showList, so their positions are indexes into that list's order.
        buildSessionGroups(showList);
    }

    private SessionsNavFragment.SessionType getSessionType(BaseRowInfo baseRowInfo) {
        return SessionsNavFragment.SessionType.fromSingleSessionData(baseRowInfo.rawData);
    }

    @Override
    protected void addAllToShow(List<BaseRowInfo> baseRowInfos) {
        super.addAllToShow(baseRowInfos);
        // Positions in the new groups are counted from 0 within baseRowInfos itself.
        buildSessionGroups(baseRowInfos);
    }

    /**
     * Example: rows [Master, Track, Track, Regular, Track] give groups (0, master, 2) and (3,
     * regular, 0); the last Track is not counted because the current group is regular. Rows
     * without "agenda_type" add no group but still move position forward.
     */
    protected void buildSessionGroups(List<BaseRowInfo> baseRowInfos) {
        int position = 0;
        SessionGroup currentSessionGroup = null;
        for (BaseRowInfo baseRowInfo : baseRowInfos) {
            if (baseRowInfo.rawData.containsKey("agenda_type")) {
                SessionsNavFragment.SessionType sessionType = SessionsNavFragment.SessionType.fromSingleSessionData(baseRowInfo.rawData);
                if (sessionType == SessionsNavFragment.SessionType.Master) {
                    currentSessionGroup = new SessionGroup(position, sessionType.type);
                    mSessionGroups.add(currentSessionGroup);
                } else if (sessionType == SessionsNavFragment.SessionType.Regular) {
                    currentSessionGroup = new SessionGroup(position, sessionType.type);
                    mSessionGroups.add(currentSessionGroup);
                } else if (sessionType == SessionsNavFragment.SessionType.Track && currentSessionGroup != null &&
                        currentSessionGroup.groupType.equalsIgnoreCase(SessionsNavFragment.SessionType.Master.getString())) {
                    // track rows following a master row become its children
                    currentSessionGroup.groupLength++;
                }
            }
            position++;
        }
    }

    @Override
    public void clear() {
        super.clear();
        mSessionGroups.clear();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child c of a group sits just after its header, e.g. a group at row 4 has child 1 at row
        // 6.
        return getView(mSessionGroups.get(groupPosition).groupPositionIndex + childPosition + 1, convertView, parent);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mSessionGroups.get(groupPosition).groupLength;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildTypeCount() {
        return 1;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Sets the top bit to mark child ids and moves the group id's low 31 bits into bits 32 to
        // 62; groupId 2 and childId 5 give 0x8000000200000005.
        return 0x8000000000000000L | (groupId & 0x7FFFFFFF) << 32 | (childId & 0xFFFFFFFF);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        // Puts the group id in the high half with the top bit clear, so group ids never clash with
        // child ids; groupId 2 gives 0x0000000200000000.
        return (groupId & 0x7FFFFFFF) << 32;
    }

    @Override
    public int getGroupCount() {
        return mSessionGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Master groups are type 1 and all others type 0, which matches the two types reported by
        // getGroupTypeCount.
        return mSessionGroups.get(groupPosition).groupType.equalsIgnoreCase("master") ? 1 : 0;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The header is drawn through getView, so it reuses views exactly as a flat row does.
        View groupView = getView(mSessionGroups.get(groupPosition).groupPositionIndex, convertView, parent);
        ImageView expander = (ImageView) groupView.findViewById(R.id.expander);
        // The expander and count views are optional and are skipped when the inflated layout has
        // neither; the arrow turns to 0 degrees when expanded and -90 when collapsed over 150 ms.
        if (expander != null) {
            float initRotation = isExpanded ? 0 : -90;
            expander.animate().rotation(initRotation).setDuration(150).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        }
        TextView number = (TextView) groupView.findViewById(R.id.number);
        if (number != null) {
            number.setText("" + mSessionGroups.get(groupPosition).groupLength);
        }
        return groupView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseRowInfo data = getItem(position);

        SessionsNavFragment.SessionType sessionType = getSessionType(data);
        BaseRowInflater rowInflater = sessionType.rowRenderType.getInflater(getNavDoc());
        JsonNode themeDirectives = getNavThemeDirectives();
        BaseRowInflater.BaseRowViewHolder viewHolder;
        // A recycled view is reused only if it carries a tag under this render type's resource id.
        // Otherwise a new view is inflated, its holder is stored as the plain tag, and the row
        // type is stored under the keyed tag, so a view built for another render type is never
        // bound with the wrong holder.
        if (convertView == null || convertView.getTag(sessionType.rowRenderType.getResourceId()) == null) {
            convertView = rowInflater.fetchViewForAdapter(parent, themeDirectives, sessionType.rowRenderType);
            viewHolder = rowInflater.createViewHolder(convertView);
            convertView.setTag(viewHolder);
            convertView.setTag(sessionType.rowRenderType.getResourceId(), sessionType.rowRenderType.getRowType());
        } else {
            viewHolder = (BaseRowInflater.BaseRowViewHolder) convertView.getTag();
        }
        // Binding runs on every call, for new and recycled views alike, with the theme set first.
        rowInflater.setThemeDirectives(themeDirectives);
        rowInflater.setupViews(viewHolder, data);
        rowInflater.themeView(viewHolder, data);
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Counts groups, not rows, so rows with no Master or Regular row among them report empty.
        return getGroupCount() == 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        mDataSetObservable.notifyInvalidated();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    @Override
    public void add(BaseRowInfo object) {
        // Rows are added only through addAllToShow, which also rebuilds mSessionGroups; single
        // adds are refused.
        throw new UnsupportedOperationException();
    }

    @Override
    public BaseRowInfo getChild(int groupPosition, int childPosition) {
        return getItem(mSessionGroups.get(groupPosition).groupPositionIndex + childPosition + 1);
    }

    @Override
    public FilterableModelAdapter<SessionsNavDoc>.ModelFilter getFilter() {
        if (modelFilter == null) {
            // Built on first use and then cached in modelFilter.
            modelFilter = new SessionModelFilter(filteringFinishedListener);
        }
        return modelFilter;
    }

    @Override
    public BaseSessionRowInfo getGroup(int groupPosition) {
        return (BaseSessionRowInfo) getItem(mSessionGroups.get(groupPosition).groupPositionIndex);
    }

    protected class SessionModelFilter extends FilterableModelAdapter<SessionsNavDoc>.ModelFilter {

        public SessionModelFilter(FilteringFinishedListener filteringFinishedListener) {
            super(filteringFinishedListener);
        }

        @Override
        protected List<BaseRowInfo> filterValues(List<BaseRowInfo> values, FiltersDocument selectedFilters,
                List<FilterSettings> filterSettings) {
            ArrayList<Filter> availableFilters = selectedFilters.getAvailableFilters();
            ArrayMap<Integer, HashSet<Integer>> choicesSelections = selectedFilters.getSelectedFilterChoices();

            if (availableFilters == null || availableFilters.isEmpty() ||
                    choicesSelections == null || choicesSelections.isEmpty() ||
                    filterSettings == null || filterSettings.isEmpty()) {
                return values;
            }

            for (Integer filterSelection : choicesSelections.keySet()) {
                HashSet<Integer> selectedValues = choicesSelections.get(filterSelection);
                if (selectedValues.isEmpty()) {
                    continue;
                }

                // filterSelection indexes both availableFilters and filterSettings, and each
                // selected choice index maps to its choice name for comparison.
                ArrayList choices = availableFilters.get(filterSelection).getChoicesName();
                ArrayList comparableValues = new ArrayList(selectedValues.size());
                for (Integer selections : selectedValues) {
                    comparableValues.add(choices.get(selections));
                }

                FilterSettings filterSetting = filterSettings.get(filterSelection);
                List<BaseRowInfo> subValues = new ArrayList<BaseRowInfo>();
                BaseRowInfo currentMaster = null;
                for (BaseRowInfo baseRowInfo : values) {
                    SessionsNavFragment.SessionType sessionType = SessionsNavFragment.SessionType.fromSingleSessionData(baseRowInfo.rawData);
                    if (sessionType == SessionsNavFragment.SessionType.Master) {
                        currentMaster = baseRowInfo;
                        continue;
                    } else if (currentMaster != null && sessionType != SessionsNavFragment.SessionType.Track) {
                        currentMaster = null;
                    }
                    ArrayList<String> renderedFilterChoiceValuesForRow = filterSetting.getRenderedFilterChoiceValuesForRow(
                            baseRowInfo.rawData);
                    // retainAll changes the returned list in place and leaves only the choices
                    // this row shares with the selection.
                    renderedFilterChoiceValuesForRow.retainAll(comparableValues);
                    if (!renderedFilterChoiceValuesForRow.isEmpty()) {
                        // Writing the master clears currentMaster, so later matching tracks follow
                        // it without a second copy of the master.
                        if (sessionType == SessionsNavFragment.SessionType.Track && currentMaster != null) {
                            subValues.add(currentMaster);
                            currentMaster = null;
                        }
                        subValues.add(baseRowInfo);
                    }
                }
                values = subValues;
            }
            return values;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both steps start from originalValues: filters run first and search runs on their
            // result, each only when set.
            FilterResults results = new FilterResults();
            List<BaseRowInfo> result = originalValues;
            if (selectedFilters != null && selectedFilters.hashSelectedFilters()) {
                result = applyFilters(result, selectedFilters, getNavDoc().getFilterSettings());
            }
            if (!Strings.isNullOrEmpty(searchText)) {
                result = applySearch(result, searchText, searchTemplate);
            }
            results.values = result;
            return results;
        }

        @Override
        protected List<BaseRowInfo> searchValues(List<BaseRowInfo> values, String searchText, String searchTemplate) {
            List<BaseRowInfo> current = new ArrayList<BaseRowInfo>();
            // Lowercased once here; match gets the lowercased text.
            searchText = searchText.toLowerCase();
            // Uses the same master/track rule as filterValues, so a master is written only before
            // its first matching track.
            BaseRowInfo currentMaster = null;
            for (BaseRowInfo baseRowInfo : values) {
                SessionsNavFragment.SessionType sessionType = getSessionType(baseRowInfo);
                if (sessionType == SessionsNavFragment.SessionType.Master) {
                    currentMaster = baseRowInfo;
                    continue;
                } else if (currentMaster != null && sessionType != SessionsNavFragment.SessionType.Track) {
                    currentMaster = null;
                }
                boolean search = match(baseRowInfo.rawData, searchText, searchTemplate);
                if (search) {
                    if (sessionType == SessionsNavFragment.SessionType.Track && currentMaster != null) {
                        current.add(currentMaster);
                        currentMaster = null;
                    }
                    current.add(baseRowInfo);
                }
            }
            return current;
        }
    }

}
