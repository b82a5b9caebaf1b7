/*
 * Lets the user pick filter choices for a navigation fragment and stores them in the event
 * settings database. newInstance packs the filtered fragment's id and the filters document into
 * the arguments; onCreateView reads the document back and builds an expandable list whose child
 * clicks toggle choices in the adapter. Back, Done and Clear all each end in
 * saveFiltersAndPopBack, which logs an analytics event, writes the checked positions on a
 * background task and pops the back stack once the write succeeds.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.ui.elements.FilterExpandableAdapter;
import com.prirero.android.ui.views.FilterFragmentView;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.FilterEvent;

import java.io.IOException;
import java.util.Arrays;

public class FilterFragment extends CoreFragment {

  protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
  private static final String TAG = FilterFragment.class.getSimpleName();
  private static final String BREAD_CRUMB_NAME = "filtering of ";
  private FilterExpandableAdapter filtersAdapter;
  FilterFragmentView view;
  private FiltersDocument filtersDoc;
  /**
   * Set to true on the first child click and passed to the analytics event; Clear all does not set
   * it.
   */
  private boolean isAFilterModified;

  public static FilterFragment newInstance(String navFragmentFiltering, FiltersDocument filtersDoc) {
    FilterFragment fragment = new FilterFragment();
    Bundle args = new Bundle();
    args.putString("nav_fragment_under_filtering_id", navFragmentFiltering);
    // The filters document goes into the arguments only when non-null.
    if (filtersDoc != null) {
      args.putSerializable("doc_of_filters_with_choices", filtersDoc);
    }
    fragment.setArguments(args);
    return fragment;
  }

  protected String getFilteringFragmentId() {
    return getArguments().getString("nav_fragment_under_filtering_id");
  }

  protected FiltersDocument getFiltersDoc() {
    return (FiltersDocument) getArguments().getSerializable("doc_of_filters_with_choices");
  }

  @Override
  public boolean onBackPressed() {
    saveFiltersAndPopBack();
    // Returning true consumes the back press; the pop happens only after the save task succeeds.
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Retains the instance across configuration changes and asks for menu callbacks before the
    // base onCreate runs.
    setRetainInstance(true);
    setHasOptionsMenu(true);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing first leaves only the filter menu items in the action bar.
    clearMenu();
    super.onCreateOptionsMenu(menu, inflater);
    inflateActionBar();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    ViewGroup fragmentView = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_filter);

    view = new FilterFragmentView(fragmentView);
    filtersDoc = getFiltersDoc();
    filtersAdapter = new FilterExpandableAdapter(getActivity(), filtersDoc.getAvailableFilters(), filtersDoc.getSelectedFilterChoices());
    view.setAdapter(filtersAdapter);
    view.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
      // Returning false below leaves the list's default click handling in place after the adapter
      // toggles the choice.
      filtersAdapter.setClicked(groupPosition, childPosition);
      isAFilterModified = true;
      return false;
    });
    view.setOnGroupClickListener((parent, v, groupPosition, id) -> {
      PrireRoLog.v(TAG, groupPosition + " : " + groupPosition + " ids: " + Arrays.toString(view.getCheckedItemIds()) + "\n id: " + id);
      // Only logs; returning false keeps the default expand and collapse behaviour.
      return false;
    });

    // Expand the filters that are not collapsed.
    for (int i = 0; i < filtersAdapter.getGroupCount(); i++) {
      // Group index i maps straight to the available filter at i because the adapter was built
      // from that same list.
      if (!filtersDoc.getAvailableFilters().get(i).isCollapsed()) {
        view.getExpandableListView().expandGroup(i);
      }
    }
    return fragmentView;
  }

  @Override
  public void onStart() {
    // Breadcrumb names include the filtered fragment's id, so onStart and onStop produce a
    // matching pair.
    ReportingUtils.leaveOpenScreenBreadcrumb(BREAD_CRUMB_NAME + getFilteringFragmentId());
    super.onStart();
    registerBackPressedListener();
  }

  @Override
  public void onStop() {
    ReportingUtils.leaveCloseScreenBreadcrumb(BREAD_CRUMB_NAME + getFilteringFragmentId());
    super.onStop();
  }

  private void inflateActionBar() {
    Menu menu = inflateMenu(R.menu.filters_menu);

    MenuItem item = menu.findItem(R.id.menu_done);
    item.setTitle(TrHelper.getInstance().find("general.done"));
    item.setOnMenuItemClickListener(clickedItem -> {

      saveFiltersAndPopBack();
      return true;
    });

    MenuItem item3 = menu.findItem(R.id.menu_clear_all);
    item3.setTitle(TrHelper.getInstance().find("filters.clear_all"));
    // Clear all empties the adapter and then goes through onBackPressed, so the empty selection is
    // saved like any other.
    item3.setOnMenuItemClickListener(clickedItem -> {
      // Clear the adapter
      filtersAdapter.clear();
      // and pop back
      onBackPressed();
      return true;
    });

    Themer.themeMenuIcons(menu);
  }

  /**
   * Save the choices in the database and exit the filters fragment. Called by the backButton, the doneMenu, and the clearallMenu (that just clears the adapter
   * before calling saveFiltersAndPopBack() )
   */
  private void saveFiltersAndPopBack() {

    // The spinner is hidden only on error; on success the fragment is popped away.
    view.showSpinner();

    // The event is recorded before the save starts, so it is logged even when the write fails.
    trackFilterEvent();

    new SimpleTask() {
      @Override
      protected void doInBackground() throws IOException, KeyValueDb.KeyValueDbException {
        KeyValueDb settingsDb = mApp.getActiveEvent().getEventSettingsDb();
        // The checked positions are copied into the document inside the task, then the document is
        // stored under its own id in the event settings database.
        filtersDoc.setSelectedFilterChoices(filtersAdapter.getCheckedPositions());
        settingsDb.put(filtersDoc.getId(), filtersDoc);
      }

      @Override
      protected void onError(Throwable e) {
        view.hideSpinner();
        super.onError(e);
        ErrorUiNotifier.showDialog(1600, "general.operation_failed");
      }

      @Override
      protected void onSuccess() {

        // Popping waits until the activity is visible, so the back stack is changed only through a
        // visible activity's fragment manager.
        AppHelper.INSTANCE.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
          @Override
          public void onAppVisible(FragmentManager supportFragmentManager) {
            supportFragmentManager.popBackStack();
          }
        });
      }
    }.execute();
  }

  /**
   * Tracks the filter event.
   */
  private void trackFilterEvent() {
    FilterEvent event = new FilterEvent(true, isAFilterModified);
    AnalyticManager.getInstance().add(event);
  }

}
