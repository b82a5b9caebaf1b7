package com.prirero.android.ui.views;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.adapters.listviews.ModelAdapter;
import com.prirero.android.fragments.SearchNavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

/**
 * View of {@link SearchNavFragment}: the result rows of the last search, rendered with the nav
 * doc's row templates, and a spinner shown while a search runs. A tap on a row runs the nav's
 * events with that row's data.
 */
public class SearchFragmentView extends NavFragmentView<RenderableNavDoc, SearchNavFragment> {

    private final SearchViewHolder searchViewHolder;
    private ModelAdapter adapter;

    public SearchFragmentView(SearchNavFragment fragment, RenderableNavDoc navDoc, View view) {
        super(fragment, navDoc, view);
        searchViewHolder = new SearchViewHolder(view);
    }

    /**
     * Builds a new, empty adapter for the nav doc's rows and shows it in the list.
     */
    public void setAdapter(RenderableNavDoc navDoc) {
        // A new adapter each time, so no rows from an earlier search carry over. getAdapter
        // returns null until this runs.
        adapter = new ModelAdapter(getFragment().getActivity(), navDoc);
        searchViewHolder.list.setAdapter(adapter);
    }

    public ModelAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setupViews() {
        searchViewHolder.list.setOnItemClickListener((parent, itemView, position, id) -> {
            // Every item of the adapter is expected to be a BaseRowInfo. A row without raw data
            // has nothing to pass on, so tapping it does nothing.
            BaseRowInfo rowInfo = (BaseRowInfo) parent.getItemAtPosition(position);
            if (rowInfo != null && rowInfo.rawData != null) {
                getNavFragment().executeEvents(rowInfo.rawData);
            }
        });
        // Layouts may lack the spinner. When it exists, it starts hidden and is shown only while a
        // search runs.
        if (searchViewHolder.spinner != null) {
            searchViewHolder.spinner.setVisibility(View.GONE);
        }
        setupToolBar();
        themeViews();
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        JsonNode directives = getNavThemeDirectives();
        themeToolBar();
        Themer.themeBackgroundView("view", getView(), directives);
        if (searchViewHolder.spinner != null) {
            // The spinner takes its colours from the "navigation_bar" directives, not from "view".
            Themer.themeEndlessProgressWheel("navigation_bar", searchViewHolder.spinner, directives);
        }
    }

    @Override
    public SearchViewHolder getViewHolder() {
        return searchViewHolder;
    }

    public static class SearchViewHolder extends NavFragmentView.NavFragmentViewHolder {
        private final ListView list;
        private final ProgressBar spinner;

        public SearchViewHolder(View view) {
            super(view);
            list = view.findViewById(R.id.list);
            spinner = view.findViewById(R.id.search_spinner);
        }

        /**
         * May be null when the layout has no spinner.
         */
        public ProgressBar getSpinner() {
            return spinner;
        }
    }
}
