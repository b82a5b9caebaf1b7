/*
 * Shows session rows in an expandable list and narrows them by search text and filter selections.
 * newInstance puts the nav doc in the arguments and keeps the rows, search text, search template
 * and filters in fields. onCreateView then builds the adapter, applies those criteria, wires click
 * handling and expands groups as their data says. New criteria arrive through direct calls or two
 * local broadcasts registered in onCreate. Both paths set state on the adapter's filter and post a
 * message to SearchHandler, which runs the filter. The fragment is the adapter's
 * FilteringFinishedListener; onFilteringFinished hides the progress bar and shows or hides the
 * nothing-match placeholder.
 */
package com.prirero.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.listviews.FilteringFinishedListener;
import com.prirero.android.adapters.listviews.SessionsModelAdapter;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.NoDataPlaceholder;
import com.prirero.android.models.navdoc.SessionsNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.ui.views.CoreFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;

/**
 * Sessions Fragment.
 */
public class SessionsListFragment extends CoreFragment implements FilteringFinishedListener {
    /**
     * Broadcast action for new search text; the receiver reads the text from the "search" extra.
     */
    public static String SEARCH_RECEIVER = "search-receiver";
    /**
     * Broadcast action for new filters; the receiver reads a FiltersDocument from the "filter"
     * extra.
     */
    public static String FILTER_RECEIVER = "filter-receiver";

    protected SessionsModelAdapter sessionsModelAdapter;

    /**
     * Created in onCreateView just before the adapter; search and filter return early while the
     * adapter is null, so they only use it once it exists.
     */
    protected SearchHandler searchHandler;
    /**
     * This and the next three fields are set by newInstance and kept only in fields, not in the
     * arguments bundle, so only the instance built there has them.
     */
    protected String searchText;
    protected String searchTemplate;
    protected FiltersDocument filtersDocument;
    protected List<BaseRowInfo> sessionsData;

    private SessionsListViewHolder sessionsListViewHolder;
    private BroadcastReceiver mSearchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String search = intent.getStringExtra("search");
            // Arrives before the view exists are ignored, because search returns early while the
            // adapter is null.
            search(search);
        }
    };

    private BroadcastReceiver mFilterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same as search: ignored until the adapter exists.
            FiltersDocument filters = (FiltersDocument) intent.getSerializableExtra("filter");

            filter(filters);
        }
    };

    public static SessionsListFragment newInstance(SessionsNavDoc navDoc, List<BaseRowInfo> sessionsData, String search, FiltersDocument filtersDocument) {
        SessionsListFragment fragment = new SessionsListFragment();

        Bundle args = new Bundle();
        args.putSerializable("nav_doc", navDoc);
        fragment.setArguments(args);

        // Read from the nav doc now and applied to the adapter filter in onCreateView.
        fragment.searchTemplate = navDoc.getSearchTemplate();
        fragment.searchText = search;
        fragment.filtersDocument = filtersDocument;
        fragment.sessionsData = sessionsData;
        fragment.setOwnToolbar(false);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false, false);

        // Registered here and unregistered in onDestroy, so the receivers span the whole fragment
        // lifetime, not just the view's.
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).registerReceiver(mSearchReceiver, new IntentFilter(SessionsListFragment.SEARCH_RECEIVER));
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).registerReceiver(mFilterReceiver, new IntentFilter(SessionsListFragment.FILTER_RECEIVER));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // On view recreation the existing holder's view is returned as is; the adapter, criteria
        // and listeners are not rebuilt.
        if (sessionsListViewHolder != null) {
            return sessionsListViewHolder.getView();
        }
        // With no rows no view or adapter is made, and every later search or filter call returns
        // early.
        if (getSessionsData() == null) {
            return null;
        }

        FrameLayout container_view = (FrameLayout) inflater.inflate(R.layout.fragment_sessions_list, container, false);
        sessionsListViewHolder = new SessionsListViewHolder(container_view);

        searchHandler = new SearchHandler();
        sessionsModelAdapter = new SessionsModelAdapter(this, getActivity(), getNavDoc(), getSessionsData());
        sessionsListViewHolder.listView.setAdapter((ExpandableListAdapter) sessionsModelAdapter);


        // Order matters: the template is set before the search, and filter runs last. search posts
        // its message with a 500 ms delay; filter then removes it and posts a zero-delay one. With
        // both text and filters given, one filter pass runs at once, using the text already stored
        // by setSearchText.
        if (searchTemplate != null) setSearchTemplate(searchTemplate);
        if (searchText != null) search(searchText);
        if (filtersDocument != null) filter(filtersDocument);

        final Context context = sessionsListViewHolder.listView.getContext();
        // Setup listview listeners.
        sessionsListViewHolder.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click so the group does not toggle; false, as for
                // master sessions, lets the list expand or collapse it.
                return SessionsListFragment.this.runClickEvents(sessionsModelAdapter.getGroup(groupPosition).rawData, context);
            }
        });

        sessionsListViewHolder.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return SessionsListFragment.this.runClickEvents(sessionsModelAdapter.getChild(groupPosition, childPosition).rawData, context);
            }
        });


        // Expand or collapse each group as its data says.
        int groupCount = sessionsModelAdapter.getGroupCount();
        RenderValues rawData = new RenderValues();
        // Applies each group's own expand flag, so the initial open or closed state comes from the
        // data, not from the list's defaults.
        for (int i = 0; i < groupCount; i++) {
            if (sessionsModelAdapter.getGroup(i).expand) {
                sessionsListViewHolder.listView.expandGroup(i);
            } else {
                sessionsListViewHolder.listView.collapseGroup(i);
            }
        }
        sessionsModelAdapter.notifyDataSetChanged();


        themeViews();
        return sessionsListViewHolder.getView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSearchReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFilterReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public SessionsNavDoc getNavDoc() {
        return (SessionsNavDoc) getArguments().getSerializable("nav_doc");
    }

    /**
     * Shows the progress bar at once but waits 500 ms before filtering; a newer call within that
     * time removes the pending message, so fast typing filters only the last text.
     */
    public void search(String criteria) {
        if (sessionsModelAdapter == null) return;
        searchText = criteria;
        showProgressBar();
        sessionsModelAdapter.getFilter().setSearchText(criteria);
        searchHandler.removeMessages(0);
        // The criteria go in as the message object and are passed to the filter as the constraint.
        searchHandler.sendMessageDelayed(searchHandler.obtainMessage(0, criteria), 500);
    }

    public void setSearchTemplate(String searchTemplate) {
        if (sessionsModelAdapter == null) return;
        sessionsModelAdapter.getFilter().setSearchTemplate(searchTemplate);
    }

    /**
     * Filters apply with no delay; the message object is null, so the filter runs on the state
     * stored on it by setSelectedFilters and setSearchText.
     */
    public void filter(FiltersDocument criteria) {
        if (sessionsModelAdapter == null) return;

        filtersDocument = criteria;
        sessionsModelAdapter.getFilter().setSelectedFilters(criteria);
        searchHandler.removeMessages(0);
        searchHandler.sendMessageDelayed(searchHandler.obtainMessage(0, null), 0);
    }

    /**
     * Master sessions return false without running events; any exception is logged and also gives
     * false, so a failed click never counts as handled.
     */
    protected boolean runClickEvents(RenderValues rawData, Context context) {
        try {

            final SessionsNavFragment.SessionType sessionType = SessionsNavFragment.SessionType.fromSingleSessionData(rawData);
            if (sessionType == SessionsNavFragment.SessionType.Master) {
                return false;
            }

            NavEventsUtils.runEvents(getNavDoc().getNavEventSpecs() , rawData, context);
            return true;
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to process event specs", e);
        }

        return false;

    }

    protected void themeViews() {
        JsonNode navThemeDirectives = getNavThemeDirectives();
        Themer.themeList("list", sessionsListViewHolder.listView, navThemeDirectives, true);
        Themer.themeEndlessProgressWheel("navigation_bar", sessionsListViewHolder.progressBar, navThemeDirectives);

    }

    public List<BaseRowInfo> getSessionsData() {
        return sessionsData;
    }

    /**
     * Acts only while the bar is visible and showProgressBar only while it is GONE, so repeated
     * calls do not flip views twice; the placeholder's title, text and button are set apart from
     * this.
     */
    private void hideProgressBar() {
        if (sessionsListViewHolder.progressBar != null && sessionsListViewHolder.progressBar.getVisibility() == View.VISIBLE) {
            sessionsListViewHolder.progressBar.setIndeterminate(false);
            sessionsListViewHolder.progressBar.setVisibility(View.GONE);
            sessionsListViewHolder.listView.setVisibility(View.VISIBLE);
            sessionsListViewHolder.noDataPlaceHolderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the list and placeholder layout while the filter runs, so old rows do not show under
     * the spinner.
     */
    private void showProgressBar() {
        if (sessionsListViewHolder.progressBar != null && sessionsListViewHolder.progressBar.getVisibility() == View.GONE) {
            sessionsListViewHolder.listView.setVisibility(View.GONE);
            sessionsListViewHolder.noDataPlaceHolderLayout.setVisibility(View.GONE);

            sessionsListViewHolder.progressBar.setIndeterminate(true);
            sessionsListViewHolder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFilteringFinished(FilterResult filterResult) {
         hideProgressBar();

         switch (filterResult) {
             case NOTHING_MATCH_FILTERS:
                 showNothingMatchPlaceholder(FilterResult.NOTHING_MATCH_FILTERS);
                 break;
             case NOTHING_MATCH_SEARCH:
                 showNothingMatchPlaceholder(FilterResult.NOTHING_MATCH_SEARCH);
                 break;
             default:
                 hideNothingMatchPlaceholder();
                 break;
         }
    }

    public void showNothingMatchPlaceholder(FilterResult filterResult) {
        setNothingMatchData(filterResult);
        sessionsListViewHolder.noDataTitle.setVisibility(View.VISIBLE);
        sessionsListViewHolder.noDataDescription.setVisibility(View.VISIBLE);
        sessionsListViewHolder.noDataButton.setVisibility(View.VISIBLE);

    }

    public void hideNothingMatchPlaceholder() {
        sessionsListViewHolder.noDataTitle.setVisibility(View.GONE);
        sessionsListViewHolder.noDataDescription.setVisibility(View.GONE);
        sessionsListViewHolder.noDataButton.setVisibility(View.GONE);

    }

    /**
     * Each of the title, description and button text comes from the nav doc's placeholder when
     * that value is non-null, otherwise from the translation for this result. A placeholder with
     * only a title set gives that title with translated description and button. Other result
     * values leave the defaults empty.
     */
    protected void setNothingMatchData(final FilterResult filterResult) {
        String titleStr = "";
        String descriptionStr = "";
        String buttonStr = "";
        switch (filterResult) {
            case NOTHING_MATCH_FILTERS:
                titleStr = getTrHelper().find("list_nav.noresults.title");
                descriptionStr = getTrHelper().find("list_nav.noresults.subtitle");
                buttonStr = getTrHelper().find("list_nav.noresults.button");
                break;
            case NOTHING_MATCH_SEARCH:
                titleStr = getTrHelper().find("list_nav.nosearchresults.title");
                descriptionStr = getTrHelper().find("list_nav.nosearchresults.subtitle");
                buttonStr = getTrHelper().find("list_nav.nosearchresults.button");
                break;
        }

        final NoDataPlaceholder noDataPlaceholder = getNavDoc().getNothingMatchPlaceholder();
        String title = noDataPlaceholder != null && noDataPlaceholder.getTitle() != null ?
                noDataPlaceholder.getTitle() : titleStr;

        sessionsListViewHolder.noDataTitle.setText(title);

        String subtitle = noDataPlaceholder != null && noDataPlaceholder.getDescription() != null ?
                noDataPlaceholder.getDescription() : descriptionStr;

        sessionsListViewHolder.noDataDescription.setText(subtitle);
        String buttonText = noDataPlaceholder != null && noDataPlaceholder.getButtonCaption() != null ?
                noDataPlaceholder.getButtonCaption() : buttonStr;

        sessionsListViewHolder.noDataButton.setText(buttonText);
        // Each call replaces the button's listener, so the click always matches the last result
        // shown.
        sessionsListViewHolder.noDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNothingMatchPlaceholder();
                if (filterResult == FilterResult.NOTHING_MATCH_FILTERS) {
                    // The action is the nav doc id with a fixed suffix appended; an id of "x"
                    // gives "xdoc_of_filters_with_choices", and the receiver must listen for that
                    // exact string.
                    String openFilterAction = getNavDoc().getId() + "doc_of_filters_with_choices";
                    Intent broadcastIntent = new Intent(openFilterAction);
                    LocalBroadcastManager.getInstance(mApp)
                            .sendBroadcast(broadcastIntent);
                }
                if (filterResult == FilterResult.NOTHING_MATCH_SEARCH) {
                    String clearSearchAction = getNavDoc().getId() + "clear_search_broadcast";
                    Intent broadcastIntent = new Intent(clearSearchAction);
                    LocalBroadcastManager.getInstance(mApp)
                            .sendBroadcast(broadcastIntent);
                }
            }
        });

    }

    /**
     * Made with the no-argument Handler constructor in onCreateView, so it uses that thread's
     * looper; it does nothing once the adapter is gone.
     */
    class SearchHandler extends Handler {


        @Override
        public void handleMessage(Message message) {
            if (sessionsModelAdapter != null) {
                sessionsModelAdapter.getFilter().filter((CharSequence) message.obj);
            }
        }


    }

    /**
     * Holds the list, progress bar and placeholder views found once in the inflated layout, so
     * later calls avoid repeated lookups.
     */
    public static class SessionsListViewHolder extends CoreFragmentView.FragmentViewHolder {

        protected final ExpandableListView listView;
        private final TextView noDataTitle;
        private final TextView noDataDescription;
        private final Button noDataButton;
        private final LinearLayout noDataPlaceHolderLayout;
        private final ProgressBar progressBar;

        public SessionsListViewHolder(View view) {
            super(view);

            listView = (ExpandableListView) view.findViewById(R.id.list);

            noDataTitle = (TextView) view.findViewById(R.id.no_data_title);
            noDataDescription = (TextView) view.findViewById(R.id.no_data_description);
            noDataButton = (Button) view.findViewById(R.id.no_data_button);
            noDataPlaceHolderLayout = (LinearLayout) view.findViewById(R.id.no_data_placeholder_layout);
            // May be null if the layout lacks this id, which is why both progress-bar helpers
            // check it first.
            progressBar = view.findViewById(R.id.loading_progressBar);
        }
    }
}
