/*
 * Shows a bottom navigation bar whose items come from the active event's bottom nav document. The
 * document's source loader passes raw item maps through NavItemsSourceConsumer into loadNavItems,
 * which turns them into BottomNavItem objects numbered by position and hands them to the view.
 * Selecting a tab runs that item's actions, with the item position added as a parameter. A static
 * back stack of positions, shared by all instances, decides which tab is highlighted after items
 * load or when a NAV_EVENT broadcast arrives. Reload notifications and document changes reload the
 * items, and each item with a badge data source refreshes its own badge.
 */
package com.prirero.android.bottombar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.SimpleAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.DelayedAppReloadReceiver;
import com.prirero.android.bottombar.data.Badge;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.BottomNavDoc;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.ReloadTriggers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class BottomNavigationNavFragment extends NavFragment<BottomNavDoc, BottomNavigationFragmentView> {

	public static final String TAPPED_ON_ALREADY_ACTIVE_ITEM = "BottomNavigationNavFragment#TappedOnAlreadyActiveItem";
	public static final String BOTTOM_NAV_ITEM_INDEX = "_parent_nav_id";
	public static final String BOTTOM_NAV_HIDDEN_REMOVED = "BottomNavigationNavFragment#hiddenOrRemoved";
	public static final String BOTTOM_NAV_SHOWN = "BottomNavigationNavFragment#shown";
	public static final String NAV_EVENT = "BottomNavigationNavFragment#navEvent";
	/**
	 * Static, so every instance reads the same stack; its top picks the tab to highlight in the
	 * NAV_EVENT receiver and after items load.
	 */
	public static Stack<Integer> navBackstack = new Stack<>();
	public static final int BOTTOM_NAV_INDEX_ITEM_UNDEFINED = -1;
	private List<BottomNavItem> navItems = new ArrayList<>();

	private Snackbar snackbar;

	/**
	 * With no active event the nav doc stays unset, so getNavDoc() can return null later;
	 * getReloadTriggers checks for that case.
	 */
	public BottomNavigationNavFragment () {

		if (mApp.getActiveEvent() == null) {
			return;
		}

		final BottomNavDoc bottomNavDoc = mApp.getActiveEvent().getBottomNavDoc();

		setNavDoc(bottomNavDoc);
		setArgumentsNavDoc(bottomNavDoc);

	}

	/**
	 * Re-highlights the tab on top of the back stack without animation, or the first tab (index 0)
	 * when the stack is empty; any open snackbar is dismissed first.
	 */
	private BroadcastReceiver navEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive (Context context, Intent intent) {
			dismissSnackbar();
			if (navBackstack.size() == 0) {
				view.getViewHolder().bottomNavigationView.setCurrentItem(0, false);
				return;
			}
			if (navBackstack.peek() == BOTTOM_NAV_INDEX_ITEM_UNDEFINED) {
				view.getViewHolder().bottomNavigationView.setCurrentItem(BOTTOM_NAV_INDEX_ITEM_UNDEFINED, false);
			} else {
				view.getViewHolder().bottomNavigationView.setCurrentItem(navBackstack.peek(), false);
			}
		}
	};

	private void dismissSnackbar () {
		if (snackbar != null && snackbar.isShownOrQueued()) {
			snackbar.dismiss();
		}
	}

	/**
	 * The loader hands its result to loadNavItems through NavItemsSourceConsumer; themeViews is
	 * called right after the load is started.
	 */
	private void loadData () {
		getNavDoc().getSourceLoader().loadSource(new NavItemsSourceConsumer(this));
		view.themeViews();
	}

	/**
	 * Each item's badge receiver has to be removed before the list is replaced, or old items would
	 * keep reloading badges for a stale listener.
	 */
	private void unregisterItems () {
		for (BottomNavItem item : navItems) {
			item.unregisterItemReload();
		}
	}

	/**
	 * Positions follow source order, so the third entry gets position 2; onTabSelected matches the
	 * tapped position against these values.
	 */
	public void loadNavItems (List source) {
		unregisterItems();
		navItems.clear();
		int position = 0;
		for (Object i : source) {

			BottomNavItem item = ObjectMapperFactory.getObjectMapper().convertValue(i, BottomNavItem.class);
			item.setPosition(position);
			navItems.add( item );
			position++;
		}


		// Runs once the view has shown the items; the null check covers a fragment destroyed
		// before the callback fires.
		view.onNavItemsLoaded(navItems, () -> {
			if (!navBackstack.isEmpty() && view != null) {
				view.getViewHolder().bottomNavigationView.setCurrentItem(navBackstack.peek(), false);
			}
		});
	}

	/**
	 * Only the last snackbar is kept, so dismissSnackbar can close it on a tab switch or a nav
	 * event.
	 */
	public void displaySnackbar (String text, int duration, BaseTransientBottomBar.BaseCallback<Snackbar> callback) {
		snackbar = Snackbar.make(view.getViewHolder().snackbarContainer, text, duration);
		if (callback != null) {
			snackbar.addCallback(callback);
		}
		snackbar.show();
	}

	@Override
	@NonNull
	protected BaseAppReloadReceiver getAppReloadReceiver () {
		// Both kinds of notification end in loadData through onNotify and onDocumentChanged, which
		// skip the reload once the view is gone.
		return new DelayedAppReloadReceiver() {
			@Override
			protected void onNotify () {
				BottomNavigationNavFragment.this.onNotify();
			}

			@Override
			protected void onDocumentChanged (List<HashMap<String, Object>> changes) {
				BottomNavigationNavFragment.this.onDocumentChanged(changes);
			}
		};
	}

	@Override
	protected ReloadTriggers getReloadTriggers () {
		final ReloadTriggers reloadTriggers = super.getReloadTriggers();
		if (getNavDoc() == null) {
			return reloadTriggers;
		}

		// Adding the nav doc's own id makes edits to that document trigger a reload; without a nav
		// doc the base triggers are returned unchanged.
		reloadTriggers.addDocId(getNavDoc().getId());
		return reloadTriggers;
	}


	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setOwnToolbar(false);
		final View view = inflater.inflate(R.layout.fragment_bottom_nav, container, false);
		this.view = new BottomNavigationFragmentView(this, getNavDoc(), view, new AHBottomNavigation.OnTabSelectedListener() {
			@Override
			public boolean onTabSelected (int position, boolean wasSelected) {
				// The already-active broadcast goes out before the empty-items check, so listeners
				// still hear about a re-tap when no items are loaded.
				if (wasSelected) {
					LocalBroadcastManager.getInstance(BottomNavigationNavFragment.this.getContext())
							.sendBroadcast(new Intent(TAPPED_ON_ALREADY_ACTIVE_ITEM));
				}
				if (navItems == null || navItems.isEmpty()) {
					return false;
				}

				// Re-tapping the active tab does not run its actions again.
				if (wasSelected) {
					return false;
				}

				// Items are matched by their stored position rather than by list index.
				BottomNavItem selectedItem = null;
				for (BottomNavItem bni : navItems) {
					if (bni.getPosition() == position) {
						selectedItem = bni;
						break;
					}
				}

				if (selectedItem == null) {
					return false;
				}

				// For each action, the position goes in as "_nav_id" for runscript and as
				// BOTTOM_NAV_ITEM_INDEX otherwise; a shallow copy of the action map is then run.
				for (Map<String, Object> action : selectedItem.getActions()) {
					final String apiMethod = (String) action.get("method");

					// For runscript, the item position is passed as _nav_id
					boolean isRunScript = "runscript".equalsIgnoreCase(apiMethod);
					PrireRoFunction.addParam(action, new Pair<>(
							isRunScript ? "_nav_id" : BOTTOM_NAV_ITEM_INDEX,
							String.valueOf(selectedItem.getPosition())));

					NavEventsUtils.runEvent(new HashMap<>(action));
				}

				dismissSnackbar();

				return false;
			}
		});

		loadData();
		// Registered on the application's LocalBroadcastManager and removed only in onDestroy.
		LocalBroadcastManager.getInstance(mApp).registerReceiver(navEventReceiver, new IntentFilter(NAV_EVENT));
		return this.view.getView();
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		unregisterItems();
		LocalBroadcastManager.getInstance(mApp).unregisterReceiver(navEventReceiver);
		// Clearing the view makes later notifications and the items-loaded callback do nothing.
		this.view = null;
	}

	protected void onNotify () {
		if (view == null) return;
		loadData();
	}

	protected void onDocumentChanged (List<HashMap<String, Object>> changes) {
		if (view == null) return;
		loadData();
	}

	@Override
	public void setNavMenu () {
		// Do not construct any specific menu for bottom nav
	}

	@Override
	protected void onReloadTriggered () {

	}

	@Override
	public void setTitle () {
		// Only in dual-pane mode is the title set, and then to an empty string; otherwise nothing
		// is set.
		if (mApp.isDualPanes()) {
			super.setTitle("");
		}
	}

	public interface OnBottomNavItemsDisplayed {
		void onItemsDisplayed ();
	}

	/**
	 * Jackson builds an item from one source map, reading only _id, title, img, actions and badge;
	 * the fields marked JsonIgnore hold runtime state.
	 */
	public static class BottomNavItem implements Serializable{

		private static final long serialVersionUID = 8035436846343222708L;

		@JsonIgnore
		private DataSource ds;

		@JsonIgnore
		private int position;

		@JsonIgnore
		private SourceLoader sourceLoader;

		@JsonIgnore
		private AHBottomNavigationItem item;

		@JsonProperty("_id")
		private String id;

		@JsonProperty("title")
		private String title;

		@JsonProperty("img")
		private String imgUrl;

		@JsonProperty("actions")
		private List<Map<String, Object>> actions;

		/**
		 * Kept as a raw node; only its "ds" child is read, in initBadge.
		 */
		@JsonProperty("badge")
		private JsonNode badgeNode;

		@JsonIgnore
		private OnBottomNavigationItemReload listener;

		/**
		 * Does nothing until initBadge has set both the listener and the data source.
		 */
		@JsonIgnore
		private SimpleAppReloadReceiver badgesReceiver = new SimpleAppReloadReceiver() {
			@Override
			protected void onReloadTriggered () {
				if (listener != null && ds != null) {
					updateBadgeFromDs();
				}
			}
		};

		public interface OnBottomNavigationItemReload{
			void reloadBadge (int position, int badgeCount, boolean showEmptyBadge);
		}

		/**
		 * Passes the item's position, badge count and empty-badge flag to the listener; a null
		 * result leaves the badge unchanged.
		 */
		private void updateBadgeFromDs () {
			sourceLoader.loadTypedSource(new TypeReference<Badge>() {}, new TypedSourceConsumer<Badge>() {
				@Override
				public void onTypedSourceLoaded (Badge data) {
					if (data != null && listener != null) {
						listener.reloadBadge(position, data.getBadge(), data.getDisplayEmptyBadge());
					}
				}
			});
		}

		public List<Map<String, Object>> getActions () {
			return actions;
		}

		public DataSource getDs () {
			return ds;
		}

		public String getId () {
			return id;
		}

		public String getImgUrl () {
			return imgUrl;
		}

		public AHBottomNavigationItem getItem () {
			return item;
		}

		public int getPosition () {
			return position;
		}

		public String getTitle () {
			return title;
		}

		/**
		 * Only a badge with a "ds" child takes effect: it stores the listener, builds the data
		 * source and a loader keyed by the item id, loads the badge once, then listens on that
		 * source's reload triggers.
		 */
		public void initBadge (@NonNull OnBottomNavigationItemReload listener){
			if(badgeNode != null && badgeNode.get("ds") != null){
				this.listener = listener;
				ds = ObjectMapperFactory.getObjectMapper().convertValue(badgeNode.path("ds"), DataSource.class);
				sourceLoader = SourceLoader.forDataSource(ds, id);
				updateBadgeFromDs();
				registerItemReload(ds.getReloadTriggers());
			}
		}
		/**
		 * Uses the application instance's broadcast manager, so the registration is not tied to
		 * any fragment.
		 */
		public void registerItemReload(ReloadTriggers reloadTriggers){
			LocalBroadcastManager.getInstance(PrireRoApplication.getInstance())
					.registerReceiver(badgesReceiver, new AppReloadFilter(reloadTriggers));

		}

		public void setDs (DataSource ds) {
			this.ds = ds;
		}

		public void setItem (AHBottomNavigationItem item) {
			this.item = item;
		}

		public void setPosition (int position) {
			this.position = position;
		}

		/**
		 * Called for every item when the list is replaced or the fragment is destroyed, including
		 * items that never registered.
		 */
		public void unregisterItemReload(){
			LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).unregisterReceiver(badgesReceiver);
		}

	}

}
