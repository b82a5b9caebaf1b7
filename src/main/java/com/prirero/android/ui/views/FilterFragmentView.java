/*
 * Wraps a filter screen's root layout, which holds an expandable list of filters and a loading
 * spinner. showSpinner and hideSpinner swap which of the two is visible, and the other methods
 * pass the adapter, click listeners and checked ids straight to the list. It reuses
 * CoreFragmentView's view holder base without being a CoreFragmentView.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;

public class FilterFragmentView {
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    final FilterViewHolder holder;

    public FilterFragmentView(ViewGroup root) {
        holder = new FilterViewHolder(root);
    }

    /**
     * The list returns ids only when its choice mode is not none and its adapter has stable ids;
     * otherwise the array is empty.
     */
    public long[] getCheckedItemIds() {
        return holder.filtersList.getCheckedItemIds();
    }

    public ExpandableListView getExpandableListView() {
        return holder.filtersList;
    }

    public View getView() {
        return holder.getView();
    }

    public void hideSpinner() {
        holder.loadingSpinner.setVisibility(View.GONE);
        holder.filtersList.setVisibility(View.VISIBLE);
    }

    public void setAdapter(ExpandableListAdapter filtersListAdapter) {
        holder.filtersList.setAdapter(filtersListAdapter);
    }

    public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
        holder.filtersList.setOnChildClickListener(listener);
    }

    public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
        holder.filtersList.setOnGroupClickListener(listener);
    }

    public void setupVeiws() {

    }

    public void showSpinner() {
        holder.loadingSpinner.setVisibility(View.VISIBLE);
        holder.filtersList.setVisibility(View.GONE);
    }
    /**
     * Child views are looked up once, when the holder is built from the root.
     */
    public class FilterViewHolder extends CoreFragmentView.FragmentViewHolder {
        private final ExpandableListView filtersList;
        protected final View loadingSpinner;

        public FilterViewHolder(ViewGroup root) {
            super(root);
            filtersList = (ExpandableListView) root.findViewById(R.id.filters_list);
            loadingSpinner = root.findViewById(R.id.loading_progressBar);
        }
    }
}
