/*
 * Shows one day's agenda rows in a list, loads further pages from an AgendaProvider when the last
 * row scrolls into view, and shows an empty-state image and label when there is nothing to list.
 * onCreateView either reuses retained or saved rows or clears the adapter and starts loadDs(null),
 * depending on whether the provider's last narrowing timestamp is newer than the last successful
 * load. loadDs and the scroll listener share the isBusy and disableLoadMore flags, so only one
 * page request runs at a time and paging stops after an empty page. Local broadcasts "rowsUpdated"
 * and "slotUpdated" patch rows in place. setAgendaProvider has to be called before onCreateView,
 * which reads the provider directly.
 */
package com.prirero.android.fragments.agenda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.agenda.BaseAgendaRowInfo;
import com.prirero.android.models.agenda.MasterAgendaRowInfo;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.AgendaNavDoc;
import com.prirero.android.ui.views.CoreFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AgendaDayFragment extends CoreFragment {
    /**
     * Argument key for the day index; newInstance writes it and getAgendaDayIndex reads it.
     */
    public static final String KEY_AGENDA_DAY_INDEX = "AgendaDayFragment#AgendaDayIndex";
    private static final String BUNDLE_LAST_LOADING_TIMESTAMP = "AgendaDayFragment#lastLoadingTimestamp";
    /**
     * Bundle key for the row list that onSaveInstanceState stores and onCreateView restores.
     */
    public static final String KEY_LIST = "list-items";
    /**
     * The adapter outlives the view: onCreateView creates one only when it is null, so its rows
     * can refill a recreated view.
     */
    protected AgendaDayRecyclerAdapter adapter;
    private AgendaProvider agendaProvider;
    private AgendaListViewHolder viewHolder;
    /**
     * Set once a page comes back empty and non-null; the scroll listener then stops asking for
     * pages. Nothing in this class clears it again.
     */
    private boolean disableLoadMore;
    /**
     * True while a page request is running; loadDs returns early and the scroll listener skips
     * loading while it is set. Both the success and the error callback clear it.
     */
    private boolean isBusy = false;
    /**
     * Wall-clock time of the last load that added rows, compared in onCreateView with the
     * provider's narrowing timestamp.
     */
    private long lastLoadTimestamp;
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;
            // The "data" extra carries the target row id under "target" and, for "rowsUpdated",
            // the new field values under "updates".
            HashMap update = (HashMap) intent.getSerializableExtra("data");
            switch (intent.getAction()) {
                case "rowsUpdated":
                    if (update != null)
                        tryUpdatingRow((String) update.get("target"), update.get("updates"), adapter.getList(), -1);
                    break;
                case "slotUpdated":
                    // Finds the first master row whose id matches the target case-insensitively,
                    // clears its inline rows and redraws that item, then stops.
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        BaseAgendaRowInfo rowInfo = adapter.getList().get(i);
                        if ("master".equalsIgnoreCase(rowInfo.getRowType()) && rowInfo.getId().equalsIgnoreCase((String) update.get("target"))) {
                            if (rowInfo instanceof MasterAgendaRowInfo)
                                ((MasterAgendaRowInfo) rowInfo).getInlineRows().clear();
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                    break;
            }
        }
    };

    private void hideNoData() {
        viewHolder.noDataImage.setVisibility(View.GONE);
        viewHolder.noDataDescription.setVisibility(View.GONE);
    }

    /**
     * A null lastRowInfo means the first page and uses the full-screen progress bar. Otherwise it
     * is the next-page map taken from the last row and uses the adapter's own loading indicator.
     */
    private void loadDs(final Map<String, Object> lastRowInfo) {
        if (isBusy)
            return;

        if (this.agendaProvider == null) {
            showNoData();
            return;
        }

        // Set before the request starts, so scroll events during the load cannot start a second
        // one.
        isBusy = true;

        if (lastRowInfo != null) {
            adapter.setLoading(true);
        } else {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        }

        if (agendaProvider != null) {
            this.agendaProvider.getAgendaRows(getAgendaDayIndex(), lastRowInfo, new TypedSourceConsumer<List<BaseAgendaRowInfo>>() {

                @Override
                public void onTypedSourceLoaded(List<BaseAgendaRowInfo> data) {
                    isBusy = false;

                    // Only an empty list ends paging. A null result leaves paging enabled.
                    if (data != null && data.isEmpty())
                        disableLoadMore = true;

                    if (lastRowInfo != null) {
                        adapter.setLoading(false);
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }

                    // The empty state appears only when this result adds nothing and the adapter
                    // is still empty, so an empty later page leaves the rows already shown.
                    if ((data == null || data.isEmpty())
                            && (adapter.getList() == null || adapter.getList().isEmpty())) {
                        showNoData();
                        return;
                    }

                    hideNoData();

                    // Appends instead of replacing, so pages build up in the order they load.
                    adapter.addAll(data);

                    // Recorded only when the method gets past the empty-state return above.
                    lastLoadTimestamp = System.currentTimeMillis();
                }

                @Override
                protected void onError() {
                    super.onError();
                    isBusy = false;
                    if (lastRowInfo != null) {
                        adapter.setLoading(false);
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    /**
     * The day index goes into the arguments so it survives recreation. The provider is not part of
     * them and must be set separately with setAgendaProvider.
     */
    public static AgendaDayFragment newInstance(int dayIndex) {
        AgendaDayFragment agendaDayFragment = new AgendaDayFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_AGENDA_DAY_INDEX, dayIndex);
        agendaDayFragment.setArguments(args);
        agendaDayFragment.setOwnToolbar(false);
        return agendaDayFragment;
    }

    @Override
    public void setTitle() {
        // no-op
    }

    /**
     * An icon containing "://" or starting with "/" is used as is. Any other icon is appended
     * after a "/" to the active event's base URL, so a base B and the icon "empty.png" give B +
     * "/empty.png".
     */
    private void showNoData() {
        AgendaNavDoc.EmptyStateData emptyStateData = agendaProvider.getEmptyStateData();
        if (emptyStateData.getIcon() == null) {
            viewHolder.noDataImage.setVisibility(View.GONE);
        } else {
            String baseIconUrl;
            try {
                String icon = emptyStateData.getIcon();
                if (icon.contains("://")) {
                    baseIconUrl = icon;
                } else if (icon.startsWith("/")) {
                    baseIconUrl = icon;
                } else {
                    baseIconUrl = PrireRoApplication.getInstance()
                            .getActiveEvent()
                            .getEventDatabase()
                            .getUrlBuilder()
                            .toUrlString()
                            .concat("/" + icon);
                }
            } catch (CharacterCodingException e) {
                // Returning here skips the label handling below, so the description keeps whatever
                // visibility it had before.
                Timber.w(e);
                return;
            }

            final ImageViewAware imageView = new ImageViewAware(viewHolder.noDataImage);

            ImageLoader.getInstance().displayImage(baseIconUrl, imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    viewHolder.noDataImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.noDataImage.setVisibility(View.VISIBLE);
                    viewHolder.noDataImage.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        // A null or empty label hides the description. Otherwise the label is looked up through
        // TrHelper before it is shown.
        if (emptyStateData.getLabel() == null || emptyStateData.getLabel().isEmpty()) {
            viewHolder.noDataDescription.setVisibility(View.GONE);
        } else {
            viewHolder.noDataDescription.setVisibility(View.VISIBLE);
            viewHolder.noDataDescription.setText(TrHelper.getInstance().find(agendaProvider.getEmptyStateData().getLabel()));
        }
    }

    /**
     * Depth-first search for the row with the target id. A master row with inline rows is searched
     * through those rows only, and its own id is not compared. A master row without inline rows is
     * matched like any other row. idx carries the parent master's position into the recursion.
     * Returns true at the first match, and false when there is no match or parsing fails.
     */
    private boolean tryUpdatingRow(String target, Object update, List<BaseAgendaRowInfo> list, int idx) {
        for (int i = 0; i < list.size(); i++) {
            BaseAgendaRowInfo row = list.get(i);
            if ("master".equalsIgnoreCase(row.getRowType())) {
                MasterAgendaRowInfo rowMaster = (MasterAgendaRowInfo) row;
                if (rowMaster.getInlineRows() != null && !rowMaster.getInlineRows().isEmpty()) {
                    if (tryUpdatingRow(target, update, rowMaster.getInlineRows(), i))
                        return true;
                    else
                        continue;
                }
            }
            if (row.getId().equalsIgnoreCase(target)) {
                try {
                    // Writes the update to JSON bytes and merges them into the existing row object
                    // with readerForUpdating, so only the fields present in the update change.
                    ObjectMapperFactory.getObjectMapper().readerForUpdating(row).readValue(ObjectMapperFactory.getObjectMapper().writeValueAsBytes(update));
                    adapter.notifyItemChanged(idx == -1 ? i : idx);
                    return true;
                } catch (IOException e) {
                    PrireRoLog.e(AgendaDayFragment.class.toString(), "Parsing failed rows:" + "update");
                    return false;
                }
            }
        }
        return false;
    }

    public int getAgendaDayIndex() {
        return getArguments().getInt(KEY_AGENDA_DAY_INDEX);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same receiver is registered under two filters. The single unregisterReceiver call in
        // onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(updateReceiver, new IntentFilter("rowsUpdated"));
        LocalBroadcastManager.getInstance(mApp).registerReceiver(updateReceiver, new IntentFilter("slotUpdated"));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        FrameLayout mainView = (FrameLayout) inflater.inflate(R.layout.fragment_agenda_list, container, false);
        viewHolder = new AgendaListViewHolder(mainView);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        viewHolder.recyclerView.setLayoutManager(layoutManager);

        if (adapter == null) {
            adapter = new AgendaDayRecyclerAdapter();
        }

        viewHolder.recyclerView.setAdapter(adapter);

        // When the last adapter item is visible and no load or end of paging blocks it, this
        // requests the page described by that row's getNextPage. A row without one starts no
        // request.
        viewHolder.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!isBusy && !disableLoadMore) {
                    if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                        BaseAgendaRowInfo rowInfo = adapter.getList().get(layoutManager.findLastVisibleItemPosition());
                        if (rowInfo.getNextPage() != null)
                            loadDs(rowInfo.getNextPage());
                    }
                }
            }
        });

        // Starts from a copy of the adapter's retained rows, replaced by the saved list when state
        // is being restored.
        List<BaseAgendaRowInfo> prefilledList = new ArrayList<>(adapter.getList());
        if (savedInstanceState != null) {
            prefilledList = (List<BaseAgendaRowInfo>) savedInstanceState.getSerializable(KEY_LIST);
            lastLoadTimestamp = savedInstanceState.getLong(BUNDLE_LAST_LOADING_TIMESTAMP);
        }

        // Cached rows are reused only when they are non-empty and the provider has not narrowed
        // since the last load. For example, a narrowing at time 1000 after a load at 900 clears
        // the list and reloads, while a narrowing at 800 keeps it.
        if (agendaProvider.getLastNarrowingTimestamp() <= lastLoadTimestamp && prefilledList != null && !prefilledList.isEmpty()) {
            List<BaseAgendaRowInfo> finalList = prefilledList;
            // Posted to the view's message queue instead of being applied during view creation.
            viewHolder.getView().post(() -> adapter.setList(finalList));
        } else {
            adapter.setList(new ArrayList<>());
            loadDs(null);
        }

        themeViews();

        return viewHolder.getView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mApp).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the timestamp together with the rows, so the freshness check in onCreateView still
        // works after recreation.
        outState.putLong(BUNDLE_LAST_LOADING_TIMESTAMP, lastLoadTimestamp);
        if (adapter != null && adapter.getList() != null)
            outState.putSerializable(KEY_LIST, adapter.getList());
    }

    public void setAgendaProvider(AgendaProvider agendaProvider) {
        this.agendaProvider = agendaProvider;
    }

    /**
     * Applies the event font to the empty-state text and themes the list and progress wheel from
     * the navigation theme directives.
     */
    protected void themeViews() {
        JsonNode navThemeDirectives = getNavThemeDirectives();
        ThemeHelper.getInstance().setFont(ThemeHelper.getInstance().getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), viewHolder.noDataDescription);
        Themer.themeRecyclerView("list", viewHolder.recyclerView, navThemeDirectives, true);
        Themer.themeEndlessProgressWheel("navigation_bar", viewHolder.progressBar, navThemeDirectives);
    }

    /**
     * Holds the list, progress bar, empty-state image and empty-state text found by id in the
     * fragment_agenda_list layout.
     */
    public static class AgendaListViewHolder extends CoreFragmentView.FragmentViewHolder {

        final RecyclerView recyclerView;
        final ProgressBar progressBar;
        final ImageView noDataImage;
        final TextView noDataDescription;

        public AgendaListViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.list);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            noDataImage = (ImageView) itemView.findViewById(R.id.noDataImage);
            noDataDescription = (TextView) itemView.findViewById(R.id.noDataDescription);
        }
    }
}
