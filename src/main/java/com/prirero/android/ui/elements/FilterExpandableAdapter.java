/*
 * Feeds an ExpandableListView with one group per Filter, titled by getTitle, whose children are
 * that filter's choice names shown as checkable rows. Checked children are kept in
 * checkedPositions, a map from group position to the set of checked child positions. setClicked
 * updates this map according to choiceMode, and getChildView reads it back on every bind. Each
 * group header carries a clear control that empties that group's set, while clear and
 * setChoiceMode empty the whole map. A map passed in by the caller is used directly, so the caller
 * and getCheckedPositions see the same live selection.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.Filter;
import com.prirero.android.patched.ArrayMap;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FilterExpandableAdapter extends BaseExpandableListAdapter {
    private static final String TAG = FilterExpandableAdapter.class.getSimpleName();

    /**
     * The values 0 to 3 equal the AbsListView choice-mode constants, and callers pass plain ints
     * because these constants are private. 10001 is an extra mode that allows one check across all
     * groups.
     */
    private static final int CHOICE_MODE_NONE = 0;
    private static final int CHOICE_MODE_MULTIPLE = 2;
    private static final int CHOICE_MODE_SINGLE_PER_GROUP = 1;
    private static final int CHOICE_MODE_SINGLE_ABSOLUTE = 10001;
    private static final int CHOICE_MODE_MULTIPLE_MODAL = 3;

    private List<Filter> filters;
    private LayoutInflater inflater;
    /**
     * A group missing from the map, or holding an empty set, has nothing checked.
     */
    private ArrayMap<Integer, HashSet<Integer>> checkedPositions;
    private int choiceMode = CHOICE_MODE_MULTIPLE;

    /**
     * Every public constructor ends up here. Null filters or a null map become empty ones, and
     * mode 3 is rejected with a RuntimeException.
     */
    private FilterExpandableAdapter(Context context,
            List<Filter> filters,
            int choiceMode,
            ArrayMap<Integer, HashSet<Integer>> checkedPositions) {
        super();

        this.filters = filters == null ? new ArrayList<Filter>() : filters;
        this.inflater = LayoutInflater.from(context);
        this.checkedPositions = checkedPositions == null ? new ArrayMap<Integer, HashSet<Integer>>() : checkedPositions;

        if (choiceMode == CHOICE_MODE_MULTIPLE_MODAL) {
            throw new RuntimeException("The choice mode CHOICE_MODE_MULTIPLE_MODAL has not implemented yet");
        }

        this.choiceMode = choiceMode;
    }

    /**
     * The emptied set stays in the map, and nothing is redrawn when the group had no entry.
     */
    private void clearGroup(int _groupPosition) {
        HashSet<Integer> list = checkedPositions.get(_groupPosition);

        if (list != null) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    public void clear() {
        checkedPositions.clear();
        notifyDataSetChanged();
    }

    public ArrayMap<Integer, HashSet<Integer>> getCheckedPositions() {
        return checkedPositions;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child and group ids are simply their positions.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v;

        if (convertView == null) {
            // The row layout's root must be a CheckedTextView, as the cast below relies on it.
            v = inflater.inflate(R.layout.simple_list_item_multiple_choice, parent, false);
        } else {
            v = convertView;
        }

        String name = getChild(groupPosition, childPosition);
        CheckedTextView tv = (CheckedTextView) v;
        tv.setText(name);
        v.setContentDescription(name);

        // The checked state is set on every bind, because a recycled convertView still carries the
        // state of the row it last showed.
        HashSet<Integer> list = checkedPositions.get(groupPosition);
        if (list != null) {
            tv.setChecked(list.contains(childPosition));
        } else {
            tv.setChecked(false);
        }

        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child positions index the filter's getChoicesName list in order, and group positions
        // index filters directly.
        return filters.get(groupPosition).getChoicesName().size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = inflater.inflate(R.layout.filter_expandable_list_row, parent, false);
        } else {
            v = convertView;
        }

        TextView headerLabel = (TextView) v.findViewById(R.id.header_label);
        headerLabel.setText(getGroup(groupPosition));

        TextView clearLabel = (TextView) v.findViewById(R.id.label_clear);
        clearLabel.setText(TrHelper.getInstance().find("filters.clear"));

        // The clear label's parent must be a LinearLayout; that parent becomes the click target.
        LinearLayout clearContainer = (LinearLayout) clearLabel.getParent();
        // The listener is replaced on every bind, so a recycled header always clears the group it
        // currently shows.
        clearContainer.setOnClickListener(v2 -> FilterExpandableAdapter.this.clearGroup(groupPosition));

        return v;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Switching mode drops every check, so no selection made under the old mode's rules survives.
     * Unlike clear, this does not call notifyDataSetChanged.
     */
    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;

        if (choiceMode == CHOICE_MODE_MULTIPLE_MODAL) {
            throw new RuntimeException("The choice mode CHOICE_MODE_MULTIPLE_MODAL has not implemented yet");
        }

        checkedPositions.clear();

        PrireRoLog.v(TAG, "The choice mode has been changed. Now it is " + this.choiceMode);
    }

    /**
     * Applies one tap to the selection, then redraws and logs the map. A mode not handled below
     * leaves the selection unchanged.
     */
    public void setClicked(int groupPosition, int childPosition) {
        switch (choiceMode) {
            // In this mode any tap clears all checks, so nothing stays selected.
            case CHOICE_MODE_NONE:
                checkedPositions.clear();
                break;
            // Each group keeps at most one check, and tapping the checked child leaves it checked.
            // With group 0 holding {2}, tapping 5 gives {5}, and tapping 5 again still gives {5}.
            case CHOICE_MODE_SINGLE_PER_GROUP: {
                HashSet<Integer> list = checkedPositions.get(groupPosition);

                if (list == null) {
                    list = new HashSet<>();
                    list.add(childPosition);
                    checkedPositions.put(groupPosition, list);
                } else if (!list.contains(childPosition)) {
                    list.clear();
                    list.add(childPosition);
                }
                break;
            }
            // Tapping toggles. {2} plus a tap on 5 gives {2, 5}, and a further tap on 2 gives {5};
            // removing the last child leaves an empty set in the map.
            case CHOICE_MODE_MULTIPLE: {
                HashSet<Integer> l = checkedPositions.get(groupPosition);

                if (l == null) {
                    l = new HashSet<>();
                    l.add(childPosition);
                    checkedPositions.put(groupPosition, l);
                } else {
                    if (l.contains(childPosition)) {
                        l.remove(childPosition);
                    } else {
                        l.add(childPosition);
                    }
                }
                break;
            }
            // Only one child in the whole list stays checked. Tapping child 1 of group 3 wipes
            // every other group and leaves {3: {1}}.
            case CHOICE_MODE_SINGLE_ABSOLUTE:
                checkedPositions.clear();

                HashSet<Integer> hs = new HashSet<>();
                hs.add(childPosition);

                checkedPositions.put(groupPosition, hs);
                break;
            case CHOICE_MODE_MULTIPLE_MODAL:
                throw new RuntimeException("The choice mode CHOICE_MODE_MULTIPLE_MODAL has not implemented yet");
        }

        notifyDataSetChanged();

        PrireRoLog.v(TAG, "List position updated: " + checkedPositions);
    }

    @Override
    public int getGroupCount() {
        return filters.size();
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return filters.get(groupPosition).getChoicesName().get(childPosition);
    }

    @Override
    public String getGroup(int groupPosition) {
        return filters.get(groupPosition).getTitle();
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    public FilterExpandableAdapter(Context context, List<Filter> filters, int choiceMode) {
        this(context, filters, choiceMode, null);
    }

    public FilterExpandableAdapter(Context context, List<Filter> filters, ArrayMap<Integer, HashSet<Integer>> checkedPositions) {
        this(context, filters, CHOICE_MODE_MULTIPLE, checkedPositions);
    }

    public FilterExpandableAdapter(Context context, List<Filter> filters) {
        this(context, filters, CHOICE_MODE_MULTIPLE, null);
    }
}
