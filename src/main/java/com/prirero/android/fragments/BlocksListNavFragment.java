/*
 * Shows a list of blocks fetched from the nav doc's data source in a RecyclerView. It supports
 * search, endless paging, pull-to-refresh, and live notifications that insert, remove or announce
 * blocks. loadBlocks and loadMore fetch on the IO scheduler and apply results on the main thread.
 * Each result goes into either blocks (the plain list) or searchBlocks (search results), and the
 * shown list is copied into adapterCollection, which the adapter wraps. The data source params map
 * is shared request state: KEY_SEARCH, KEY_PAGE and KEY_RELOAD_WITH_PARAMS are written into it
 * before a load and read back later. isBusy is set when a load starts and cleared in onDsResult;
 * it is exposed through isBusy() and checked by refreshPage.
 */
package com.prirero.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.recyclerviews.BlocksListRecyclerAdapter;
import com.prirero.android.adapters.recyclerviews.EndlessScroll;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.appscripts.core.ErrorResultException;
import com.prirero.android.dialogs.NoInternetDialog;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.navdoc.BlocksListNavDoc;
import com.prirero.android.ui.views.BlocksListFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.SearchEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * The EndlessScroll side is isBusy() and loadMore(pageParams); the rest follows the nav fragment
 * lifecycle.
 */
public class BlocksListNavFragment extends ScrollableNavFragment<BlocksListNavDoc, BlocksListFragmentView>
		implements EndlessScroll {

	protected static final String TAG = BlocksListNavFragment.class.getSimpleName();

	/**
	 * These keys are read from notification data maps in onNotificationData and the add helpers.
	 */
	public static final String KEY_TARGET = "target";
	public static final String KEY_ADD_TO = "add_to";
	public static final String KEY_ACTION_LABEL = "action_label";
	public static final String KEY_BLOCKS = "blocks";
	public static final String KEY_VALUE = "value";
	public static final String KEY_PARAMS = "params";

	/**
	 * KEY_PAGE, KEY_SEARCH and KEY_RELOAD_WITH_PARAMS are keys of the data source params map, not
	 * of notification data.
	 */
	public static final String KEY_PAGE = "page";

	public static final String KEY_SEARCH = "search";

	public static final String KEY_RELOAD_WITH_PARAMS = "reload_with_params";

	/**
	 * These event names are matched in onNotificationData; any other event name falls through to a
	 * full reload.
	 */
	public static final String RELOAD_WITH = "reload-with";

	public static final String RELOAD_ON_INSERT = "blocks:insert";

	public static final String RELOAD_ON_REMOVE = "blocks:remove";

	public static final String RELOAD_ON_UPDATE = "blocks:update";

	public static final String NEW_CONTENT = "blocks:new-content";

	public static final String SET_LOADING = "set-loading";

	/**
	 * Assigned in onCreateView; every adapter-decoration refresh below goes through it.
	 */
	protected BlocksListFragmentView view;

	/**
	 * Serves three purposes: the miss result of findInCollection, the default position extra, and
	 * the starting selector, so an unknown event ends in the default branch.
	 */
	private static final int NOT_FOUND = -1;

	/**
	 * Compared against the message that ErrorResultException.handleCase passes back when a search
	 * load fails.
	 */
	public static final String ERROR_NO_CONNECTION = "No connection";

	private MenuItem searchMenuItem;

	/**
	 * Set at the start of loadBlocks, loadMore and onReloadTriggered, and cleared in onDsResult.
	 */
	private boolean isBusy = false;

	/**
	 * Updated on every text change, not only on submit, so a reload searches for whatever text is
	 * currently typed.
	 */
	private String searchQuery;

	/**
	 * Written by the app bar offset listener and reapplied when the view is rebuilt over existing
	 * blocks.
	 */
	private boolean headerExpanded;

	/**
	 * Plain, unsearched results; stays null until the first onCreateView, and a non-null value on
	 * later calls skips the initial load.
	 */
	private List<BlockInfo> blocks;

	/**
	 * Page params captured at first creation and put back under KEY_PAGE on every reload, so a
	 * reload asks for the first page again.
	 */
	private Object initialPaginationInfo;

	/**
	 * Set by a RELOAD_WITH notification; once set, it is added to the params on every later
	 * reload.
	 */
	private Object reloadWithParams;

	/**
	 * Filled from NEW_CONTENT notifications and cleared whenever a reload starts.
	 */
	private ArrayList<BlockInfo> newBlocks;

	/**
	 * Set when the load-new button is tapped so the next successful loadBlocks scrolls to the top;
	 * reset in onDsResult.
	 */
	private boolean isNewContent;

	private List<BlockInfo> searchBlocks;

	/**
	 * The same list instance the adapter holds; it is cleared and refilled in place so the adapter
	 * sees every change, and it mirrors either blocks or searchBlocks.
	 */
	private List<BlockInfo> adapterCollection = new ArrayList<>();

	private BlocksListRecyclerAdapter adapter;

	/**
	 * Receives local broadcasts: a position extra refreshes that single row, and no extra
	 * refreshes the whole list.
	 */
	private BroadcastReceiver updateAdapterReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter != null) {
				if (intent.hasExtra("BlocksListRecyclerAdapter#UpdateAdapterPosition")) {
					int position = intent.getIntExtra("BlocksListRecyclerAdapter#UpdateAdapterPosition", NOT_FOUND);
					// getIntExtra falls back to NOT_FOUND, so only a real position of zero or more
					// reaches notifyItemChanged.
					if (position > -1) {
						adapter.notifyItemChanged(position);
						view.invalidateAdapterDecorations();
					}
				} else {
					adapter.notifyDataSetChanged();
					view.invalidateAdapterDecorations();
				}
			}
		}
	};

	private SearchView searchView;

	private void addBlocksOnTopOrBottom(List<BlockInfo> blocksToAdd, HashMap<String, Object> notifyData) {
		// The "bottom" value is matched case-insensitively and appends; any other value, or a
		// missing key, prepends. For example, blocks [A,B] plus [C,D] on top gives [C,D,A,B].
		if (notifyData.get(KEY_ADD_TO) != null && ((String) notifyData.get(KEY_ADD_TO)).equalsIgnoreCase("bottom")) {
			blocks.addAll(blocksToAdd);
		} else {
			blocks.addAll(0, blocksToAdd);
		}
		// adapterCollection is rebuilt from blocks, so a search result list on screen is replaced
		// by the plain list.
		adapterCollection.clear();
		adapterCollection.addAll(blocks);
		adapter.notifyDataSetChanged();
		view.invalidateAdapterDecorations();
	}

	/**
	 * Unlike the batch variant, this adds the block to blocks and to the shown adapterCollection
	 * and notifies a single insertion instead of rebuilding the adapter list.
	 */
	private void addBlockOnTopOrBottom(BlockInfo block, HashMap<String, Object> notifyData) {
		if (notifyData.get(KEY_ADD_TO) != null && ((String) notifyData.get(KEY_ADD_TO)).equalsIgnoreCase("bottom")) {
			blocks.add(block);
			adapterCollection.add(block);
			// The position is taken after the add, so with three items the new last row is
			// reported at index 2.
			adapter.notifyItemInserted(adapterCollection.size() - 1);
		} else {
			blocks.add(0, block);
			adapterCollection.add(0, block);
			adapter.notifyItemInserted(0);
		}
		view.invalidateAdapterDecorations();
	}

	/**
	 * Linear scan that returns the index of the first case-insensitive id match, or NOT_FOUND.
	 */
	private int findInCollection(String id, List<BlockInfo> collection) {
		for (int i = 0; i < collection.size(); i++) {
			if (collection.get(i).getId().equalsIgnoreCase(id)) return i;
		}
		return NOT_FOUND;
	}

	private void hideFiltersMenu(Menu menu) {
		// The menu may not contain the filtering trigger, hence the null check.
		MenuItem filteringTrigger = menu.findItem(R.id.menu_filtering_trigger);
		if (filteringTrigger != null) {
			filteringTrigger.setVisible(false);
		}
	}

	/**
	 * Needs searchMenuItem to be set first, which setNavMenu does; the listeners are attached
	 * before any saved query is restored.
	 */
	private void initSearchView() {
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		Themer.themeSearchView(searchView);

		searchView.setInputType(131248);

		searchView.setImeOptions(268435456);

		searchView.setMaxWidth(android.R.attr.width);

		addSearchViewListeners();

		showSearchTextIfNecessary();
	}

	@SuppressLint("CheckResult")
	private void keepAllExcept(ArrayList<String> idsToKeep) {

		Observable.fromIterable(blocks)
				.subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.filter(iter -> idsToKeep.contains(iter.getId()))
				.map(iter -> blocks.indexOf(iter))
				.subscribe(index -> {
					blocks.remove(blocks.get(index));
					adapterCollection.clear();
					adapterCollection.addAll(blocks);
					adapter.notifyItemRemoved(index);
					view.invalidateAdapterDecorations();
				}, Timber::e);
	}

	@SuppressLint("CheckResult")
	private void loadBlocks() {
		isBusy = true;

		getNavView().getSwipeRefreshLayout().setRefreshing(true);

		// Decided once and captured by both callbacks, so results land in the list that matches
		// the state at request time even if the query changes meanwhile.
		boolean searching = !Strings.isNullOrEmpty(searchQuery);

		if (searching) {
			// The term travels to the data source through its params; it is removed otherwise so a
			// stale term does not filter a plain load.
			getNavDoc().getDataSource().getParams().put(KEY_SEARCH, searchQuery);
		} else {
			getNavDoc().getDataSource().getParams().remove(KEY_SEARCH);
		}

		// Paired with trackDsLoadFinished inside onDsResult.
		trackDsLoadStart();

		// Fetches on the IO scheduler and observes on the main thread, so list mutations and
		// adapter calls happen on the main thread.
		SourceLoader.forDataSource(getNavDoc().getDataSource(), getNavDoc().getId())
				.load(new TypeReference<List<BlockInfo>>() {
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					if (searching) {
						searchBlocks.clear();
						searchBlocks.addAll(result);
					} else {
						blocks.clear();
						blocks.addAll(result);
					}
					adapterCollection.clear();
					// While searching, the adapter shows searchBlocks and leaves blocks untouched,
					// so closing the search can restore the plain list.
					adapterCollection.addAll(searching ? searchBlocks : blocks);
					adapter.notifyDataSetChanged();
					// Jumps to the top for fresh search results or after the load-new button was
					// tapped.
					if(searching || isNewContent) {
						view.getViewHolder().recyclerView.smoothScrollToPosition(0);
					}
					onDsResult();
				}, e -> {
					Timber.e(e);
					if (searching) {
						// Only the no-connection message is acted on: the search action is
						// collapsed and its query cleared. Other messages change nothing here.
						ErrorResultException.handleCase(e, message -> {
							switch (message) {
								case ERROR_NO_CONNECTION:
									if (searchMenuItem != null) {
										MenuItemCompat.collapseActionView(searchMenuItem);
									}
									if (searchView != null) {
										searchView.setQuery("", false);
										searchView.setIconified(true);
									}
									return;
								default:
							}
						});
					}
					// Called on both the success and error paths, so the spinner and isBusy are
					// reset either way.
					onDsResult();
				});
	}

	@Override
	@NonNull
	protected BaseAppReloadReceiver getAppReloadReceiver() {
		// Document changes and plain notifies trigger a full reload; named events are routed to
		// onNotificationData.
		return new AppReloadReceiver() {
			@Override
			protected void onDocumentChanged(HashMap<String, Object> data) {
				BlocksListNavFragment.this.onReloadTriggered();
			}

			@Override
			protected void onNotificationData(String event, HashMap<String, Object> notifyData) {
				BlocksListNavFragment.this.onNotificationData(event, notifyData);
			}

			@Override
			protected void onNotify() {
				BlocksListNavFragment.this.onReloadTriggered();
			}
		};
	}

	@Override
	@NonNull
	protected RecyclerView getRecyclerView() {
		return view.getViewHolder().recyclerView;
	}

	@Override
	protected void initAnalyticsTracking() {
		super.initAnalyticsTracking();
		// Attaches the data source to the analytics nav event set up by the superclass.
		analyticsNavEvent.setDs(getNavDoc().getDataSource());
	}

	@Override
	public boolean isBusy() {
		return isBusy;
	}

	@Override
	@SuppressLint("CheckResult")
	public void loadMore(Map<String, Object> pageParams) {
		isBusy = true;
		adapter.setLoading(true);
		// The page params are present only for this request and are removed on both success and
		// failure, so a later loadBlocks is not sent with them.
		getNavDoc().getDataSource().getParams().put(KEY_PAGE, pageParams);

		SourceLoader.forDataSource(getNavDoc().getDataSource(), getNavDoc().getId())
				.load(new TypeReference<List<BlockInfo>>() {
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					adapter.setLoading(false);
					getNavDoc().getDataSource().getParams().remove(KEY_PAGE);
					if (result != null) {
						// The target list is chosen by whether KEY_SEARCH is in the params, which
						// loadBlocks keeps in step with searching; either way the page is appended
						// to the visible list.
						if (getNavDoc().getDataSource().getParams().get(KEY_SEARCH) != null) {
							searchBlocks.addAll(result);
						} else {
							blocks.addAll(result);
						}
						int insertStart = adapter.getItemCount();
						adapterCollection.addAll(result);
						// Counted before adapterCollection grew, so the reported start position
						// is where the new items begin; notifyItemRangeInserted is given that
						// position and the result size.
						adapter.notifyItemRangeInserted(insertStart, result.size());
						onDsResult();
					}
				}, e -> {
					Timber.e(e);
					adapter.setLoading(false);
					getNavDoc().getDataSource().getParams().remove(KEY_PAGE);
					onDsResult();
				});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		view.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Registered for each created view and unregistered in onDestroyView.
		LocalBroadcastManager.getInstance(PrireRoApplication.getInstance())
				.registerReceiver(updateAdapterReceiver,
						new IntentFilter("BlocksListRecyclerAdapter#UpdateAdapter"));

		ViewGroup v = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_blocks_list_nav);

		view = new BlocksListFragmentView(this, getNavDoc(), v);

		// Restores the search term stored in the nav doc, so search results rather than plain
		// blocks are fetched first when one is present.
		searchQuery = getNavDoc().getSearchTerm();

		if (searchBlocks == null) searchBlocks = new ArrayList<>();

		if (blocks == null) {
			blocks = new ArrayList<>();

			// Captures the starting page params before the first load, so later reloads can reset
			// to them.
			if (getNavDoc().getDataSource().getParams() != null
					&& getNavDoc().getDataSource().getParams().get(KEY_PAGE) != null) {
				initialPaginationInfo = getNavDoc().getDataSource().getParams().get(KEY_PAGE);
			}

			loadBlocks();
		} else {
			// An existing list means the view is being rebuilt, so only the app bar state is
			// restored and no load is made.
			view.setAppBarExpanded(headerExpanded);
		}

		// The adapter is created once; rebuilt views reattach it over the same adapterCollection.
		if (adapter == null) {
			adapterCollection.clear();
			adapterCollection.addAll(blocks);
			adapter = new BlocksListRecyclerAdapter(adapterCollection, getNavThemeDirectives());
		}

		view.setAdapter(adapter);

		// The header counts as expanded unless fully collapsed: with a scroll range of 200, an
		// offset of -200 gives false and -50 gives true.
		view.setAppBarOffsetListener((appBarLayout, verticalOffset) ->
				headerExpanded = Math.abs(verticalOffset) != appBarLayout.getTotalScrollRange());

		view.setupViews();
		view.themeViews();

		return view.getView();
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).unregisterReceiver(updateAdapterReceiver);
		super.onDestroyView();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onReloadTriggered() {
		// Runs only after onCreateView has created blocks and the adapter.
		if (blocks != null && adapter != null) {
			isBusy = true;

			if (getNavDoc().getDataSource().getParams() != null) {
				// Resets paging to the initial info, which may be null, before the new request.
				getNavDoc().getDataSource().getParams().put(KEY_PAGE, initialPaginationInfo);
				if (reloadWithParams != null) {
					getNavDoc().getDataSource().getParams().put(KEY_RELOAD_WITH_PARAMS, reloadWithParams);
				}
			}

			toggleLoadNewVisibility(false);

			// Pending announced blocks are dropped because the reload fetches fresh content.
			if (newBlocks != null) newBlocks.clear();

			// Reloads the search results when a query is present, otherwise the plain list.
			if (Strings.isNullOrEmpty(searchQuery)) {
				loadBlocks();
			} else {
				search(searchQuery);
			}
		}
	}

	/**
	 * Common end of every load: records analytics, frees the busy flag, clears the new-content
	 * flag, stops the spinner and redraws decorations.
	 */
	private void onDsResult() {
		trackDsLoadFinished();
		isBusy = false;
		isNewContent = false;
		getNavView().getSwipeRefreshLayout().setRefreshing(false);
		view.invalidateAdapterDecorations();
	}

	/**
	 * Shows the load-new button with the given label; a tap detaches its own listener, so it fires
	 * once, then refreshes the page.
	 */
	private void onNewItemsAvailable(String actionText) {
		TextView loadButton = getNavView().getViewHolder().newBlocksTextView;

		if (loadButton == null) return;

		loadButton.setText(actionText);
		toggleLoadNewVisibility(true);
		loadButton.setOnClickListener(v -> {
			isNewContent = true;
			loadButton.setOnClickListener(null);
			refreshPage();
		});
	}

	private void onNotificationData(String event, HashMap<String, Object> data) {
		// Events are mapped to selectors first; for example "blocks:remove" gives 1, and an
		// unlisted event keeps NOT_FOUND and reloads.
		int selector = NOT_FOUND;

		String target = (String) data.get(KEY_TARGET);

		switch (event) {
			case RELOAD_ON_INSERT:
				selector = 0;
				break;
			case RELOAD_ON_REMOVE:
				selector = 1;
				break;
			case NEW_CONTENT:
				selector = 2;
				break;
			case RELOAD_ON_UPDATE:
				selector = 3;
				break;
			case RELOAD_WITH:
				selector = 4;
				break;
			case SET_LOADING:
				selector = 5;
				break;
		}

		switch (selector) {
			case 0:
				// Inserts apply only when the target equals this nav doc's id, compared
				// case-insensitively.
				if (getNavDoc().getId().equalsIgnoreCase(target)) {
					// A batch under KEY_BLOCKS is used when present; otherwise the single block
					// under "block" is converted.
					BlockInfo[] blocksToAdd = ObjectMapperFactory.getObjectMapper().convertValue(data.get(KEY_BLOCKS), BlockInfo[].class);
					if (blocksToAdd != null) {
						addBlocksOnTopOrBottom(Arrays.asList(blocksToAdd), data);
					} else {
						addBlockOnTopOrBottom(ObjectMapperFactory.getObjectMapper().convertValue(data.get("block"), BlockInfo.class), data);
					}
				}
				break;
			case 1:
				// Here target is a block id. It is removed from both lists, but the adapter is
				// told only for the list on screen, judged by KEY_SEARCH in the params.
				int index = findInCollection(target, blocks);
				int foundIndexInSearch = searchBlocks != null ?
						findInCollection(target, searchBlocks) : NOT_FOUND;
				if (index != NOT_FOUND) {
					blocks.remove(index);
					if (getNavDoc().getDataSource().getParams().get(KEY_SEARCH) == null) {
						adapterCollection.remove(index);
						adapter.notifyItemRemoved(index);
						view.invalidateAdapterDecorations();
					}
				}

				if (foundIndexInSearch != NOT_FOUND) {
					searchBlocks.remove(foundIndexInSearch);
					if (getNavDoc().getDataSource().getParams().get(KEY_SEARCH) != null) {
						adapterCollection.remove(foundIndexInSearch);
						adapter.notifyItemRemoved(foundIndexInSearch);
						view.invalidateAdapterDecorations();
					}
				}
				break;
			case 2:
				if (getNavDoc().getId().equalsIgnoreCase(target)) {
					if (newBlocks == null) newBlocks = new ArrayList<>();
					ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
					// KEY_BLOCKS is cast to a list, and each element is converted to a BlockInfo
					// and queued.
					for (Object block : (ArrayList<Object>) data.get(KEY_BLOCKS)) {
						newBlocks.add(objectMapper.convertValue(block, BlockInfo.class));
					}
					onNewItemsAvailable((String) data.get(KEY_ACTION_LABEL));
				}
				break;
			case 3:
				// Updates are not handled
				break;
			case 4:
				if (getNavDoc().getId().equalsIgnoreCase(target)) {
					// The stored params are sent under KEY_RELOAD_WITH_PARAMS by the reload that
					// follows.
					reloadWithParams = data.get(KEY_PARAMS);
					onReloadTriggered();
				}
				break;
			case 5:
				if (getNavDoc().getId().equalsIgnoreCase(target)) {
					// KEY_VALUE is converted to a Boolean and only toggles the spinner; no load
					// starts.
					Boolean isLoading = ObjectMapperFactory.getObjectMapper().convertValue(data.get(KEY_VALUE), Boolean.class);
					getNavView().getSwipeRefreshLayout().setRefreshing(isLoading);
				}
				break;
			default:
				onReloadTriggered();
				break;
		}
	}

	@SuppressLint("CheckResult")
	private void removeAllExcept(ArrayList<String> idsToRemove) {

		Observable.fromIterable(blocks)
				.subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.filter(iter -> !idsToRemove.contains(iter.getId()))
				.map(iter -> blocks.indexOf(iter))
				.subscribe(index -> {
					blocks.remove(blocks.get(index));
					adapterCollection.clear();
					adapterCollection.addAll(blocks);
					adapter.notifyItemRemoved(index);
					view.invalidateAdapterDecorations();
				}, Timber::e);
	}

	/**
	 * While a load is running, the request is ignored and only the swipe spinner is stopped.
	 */
	public void refreshPage() {
		if (!isBusy) onReloadTriggered();
		else getNavView().getSwipeRefreshLayout().setRefreshing(false);
	}

	@SuppressLint("CheckResult")
	private void search(String query) {
		// The scroll position is saved before searching so showOriginalBlocks can restore it.
		searchQuery = query;
		view.saveScroll();
		loadBlocks();
	}

	@Override
	public void setNavMenu() {
		Menu menu = inflateMenu(R.menu.list_nav_options);

		hideFiltersMenu(menu);

		// Search is offered only when a nav doc exists and is marked searchable.
		boolean searchable = getNavDoc() != null && getNavDoc().isSearchable();

		searchMenuItem = menu.findItem(R.id.menu_search);

		//Hide the search action when the nav doc is not searchable
		if (!searchable) {
			searchMenuItem.setVisible(false);
		}

		if (searchable) {
			if (searchMenuItem == null) {
				return;
			}
			// The title comes from the translation helper under the general.search key.
			searchMenuItem.setTitle(getTrHelper().find("general.search"));
			initSearchView();
		}

		Themer.themeMenuIcons(menu);

		super.setNavMenu();
	}

	/**
	 * Expands the search view with the saved query without submitting it, and clears focus so the
	 * keyboard stays closed.
	 */
	public void showSearchTextIfNecessary() {
		//Open search if the saved search query is not empty
		if (!Strings.isNullOrEmpty(searchQuery)) {
			searchView.setQuery(searchQuery, false);
			searchView.setIconified(false);
			searchView.clearFocus();
		}
	}

	/**
	 * Switches the adapter back to the plain list; if that list is empty it is loaded, otherwise
	 * the saved scroll is restored.
	 */
	private void showOriginalBlocks() {
		adapterCollection.clear();
		adapterCollection.addAll(blocks);
		adapter.notifyDataSetChanged();
		view.invalidateAdapterDecorations();
		if (blocks.isEmpty()) {
			loadBlocks();
		} else {
			view.loadScroll();
		}
	}

	private void toggleLoadNewVisibility(boolean show) {
		TextView loadButton = getNavView().getViewHolder().newBlocksTextView;

		boolean isVisible = loadButton.getVisibility() == View.VISIBLE;

		// These early returns skip the animation when the button is already in the requested
		// state.
		if (isVisible && show) return;
		if ((loadButton.getVisibility() == View.GONE) && !show) return;

		// Showing starts at alpha 0 and half scale and grows to 0.95 and full size over 300 ms;
		// hiding runs the reverse.
		loadButton.setAlpha(show ? 0.0f : 0.95f);

		loadButton.setScaleX(show ? 0.5f : 1f);
		loadButton.setScaleY(show ? 0.5f : 1f);

		loadButton.animate().
				alpha(show ? 0.95f : 0.0f).
				scaleX(show ? 1f : 0.5f).
				scaleY(show ? 1f : 0.5f).
				setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// After hiding, the button is set to GONE and its listener cleared, so a
						// hidden button cannot trigger a refresh.
						if (!show) {
							loadButton.setVisibility(View.GONE);
							loadButton.setOnClickListener(null);
						}
					}

					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						// The view is made visible at animation start so the fade-in can be seen.
						if (show) {
							loadButton.setVisibility(View.VISIBLE);
						}
					}
				}).
				setDuration(300).
				start();
	}

	private void trackSearchEvent() {
		// Records that the search field was opened.
		AnalyticManager.getInstance().add(new SearchEvent(false));
	}

	public void addSearchViewListeners() {
		searchView.setOnSearchClickListener(v -> trackSearchEvent());

		// Closing drops the search term from the params and restores the plain list; returning
		// false leaves the default SearchView close handling in place.
		searchView.setOnCloseListener(() -> {
			getNavDoc().getDataSource().getParams().remove(KEY_SEARCH);
			showOriginalBlocks();
			return false;
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Only stores the text; the search runs on submit.
				searchQuery = newText;
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The keyboard is hidden before either branch runs.
				DeviceHelper.forceHideKeyboard(getActivity());

				// When offline, a dialog is shown whose callback clears and collapses the search
				// view; otherwise the stored query is searched.
				if (!NetworkHelper.isOnline()) {
					NoInternetDialog noInternetDialog = new NoInternetDialog();

					noInternetDialog.setNoInternetDialogListener(() -> {
						if (searchView != null) {
							searchView.setQuery("", false);
							searchView.setIconified(true);
						}
					});

					noInternetDialog.show(getFragmentManager(), "no_internet_dialog");
				} else {
					search(searchQuery);
					searchView.clearFocus();
				}
				return true;
			}
		});
	}
}
