/*
 * Presents a navigation document as a scrolling list or grid of items that can be filtered and
 * searched, with a placeholder when there is nothing to show. The constructor picks the layout
 * manager, which may overwrite the document's decoration type. setAdapter then reads that type to
 * decide whether the adapter gets sticky headers and a fast scroller. Filtering and debounced
 * searching both go to the adapter and then drop cached sticky headers. The placeholder has two
 * variants: nothing found, and nothing matching the filters.
 */
package com.prirero.android.ui.views;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.fasterxml.jackson.databind.JsonNode;
import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.adapters.recyclerviews.FilterableListRecyclerAdapter;
import com.prirero.android.adapters.recyclerviews.GroupedListRecyclerAdapter;
import com.prirero.android.fragments.ListNavFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.NoDataPlaceholder;
import com.prirero.android.models.navdoc.DecoratedNavDoc;
import com.prirero.android.ui.listeners.RecyclerPauseOnScrollListener;
import com.prirero.android.utils.RenderValues;

public class ListFragmentView extends FilterableFragmentView<DecoratedNavDoc, ListNavFragment>  {

	protected static final String TAG = EnumFragmentView.class.getSimpleName();

	private static final int GRID_NUMBER_OF_COLUMNS_PHONE = 2;
	private static final int GRID_NUMBER_OF_COLUMNS_TABLET = 3;

	protected final SearchHandler searchHandler;

	private DecoratedNavDoc navDoc;

	/**
	 * Sticky header decoration, set only by the indexed and grouped branches of setAdapter; while
	 * it is null, filtering and searching skip header cache clearing.
	 */
	private StickyHeaderDecoration decor;

	protected FilterableListRecyclerAdapter modelAdapter;

	/**
	 * Listener for the nothing-match placeholder button; it is applied each time
	 * setNothingMatchData runs, so it must be set before that placeholder is shown to take effect.
	 */
	private View.OnClickListener onRemoveFiltersButtonClickListener;

	protected ListViewHolder listViewHolder;

	public ListFragmentView(ListNavFragment fragment, DecoratedNavDoc navDoc, View view) {
		super(fragment, navDoc, view);
		this.navDoc = navDoc;
		searchHandler = new SearchHandler();

		this.listViewHolder = new ListViewHolder(view);

		// Runs before any adapter exists, so in grid mode the forced plain decoration is already
		// in the document when setAdapter later reads it.
		initListOrGridLayout();
	}

	private void initListOrGridLayout() {
		PrireRoActivity prireRoActivity = getFragment().getPrireRoActivity();

		if (navDoc.useGridLayout()) {
			// Example: a tablet gets a 3-column grid, a phone 2 columns.
			int numberOfColumns = mApp.isTablet() ? GRID_NUMBER_OF_COLUMNS_TABLET : GRID_NUMBER_OF_COLUMNS_PHONE;
			GridLayoutManager layoutManager = new GridLayoutManager(prireRoActivity, numberOfColumns, LinearLayoutManager.VERTICAL, false);
			listViewHolder.recyclerView.setLayoutManager(layoutManager);
			// Overrides the document's decoration type so that setAdapter, given this document,
			// takes its default branch: grids never get sticky headers or a fast scroller.
			navDoc.setDecorationType(NavFragment.DecorationType.PlainDecoration);
		}
		else {
			LinearLayoutManager layoutManager = new LinearLayoutManager(prireRoActivity);
			listViewHolder.recyclerView.setLayoutManager(layoutManager);
			// Divider lines are added only in list mode; grids get no item decoration here.
			DividerItemDecoration dividerItemDecoration =
					new DividerItemDecoration(prireRoActivity, layoutManager.getOrientation());
			listViewHolder.recyclerView.addItemDecoration(dividerItemDecoration);
		}
	}

	@Override
	public void filter(FiltersDocument filters) {
		// Does nothing until setAdapter has created an adapter.
		if (getAdapter() != null) {
			getAdapter().filter(filters);

			if (decor != null) {
				// The adapter's item set has changed, so headers cached by position would be
				// stale; clearing makes the decoration rebuild them.
				decor.clearHeaderCache();
			}
		}
	}

	/**
	 * Null until setAdapter runs.
	 */
	public FilterableListRecyclerAdapter getAdapter() {
		return modelAdapter;
	}

	public void hideContent() {
		hideViewWithAnimation(getViewHolder().recyclerView);
	}

	public void hideNoDataPlaceholder() {
		listViewHolder.noDataTitle.setVisibility(View.GONE);
		listViewHolder.noDataDescription.setVisibility(View.GONE);
		listViewHolder.noDataButton.setVisibility(View.GONE);
	}

	public void onSearch(String text) {
		// Each call cancels the still-pending search and schedules a new one 500 ms later, so only
		// the last text entered within that window is searched: "ab" then "abc" 200 ms apart runs
		// one search, for "abc".
		searchHandler.removeMessages(0);
		searchHandler.sendMessageDelayed(searchHandler.obtainMessage(0, text), 500);
	}

	public void reThemeViews() {
		super.reThemeViews();
		// Re-applies this view's own theming after the base class re-themes.
		themeViews();
	}

	public void setAdapter(DecoratedNavDoc navDoc) {
		NavFragment.DecorationType decorationType = navDoc.getDecorationType();

		// Indexed and grouped types both use the grouped adapter with sticky headers and differ
		// only in the fast scroller: indexed shows it tinted with the primary theme color, grouped
		// hides it.
		switch (decorationType) {
			case IndexedDecoration:
				modelAdapter = new GroupedListRecyclerAdapter(navDoc);
				// The cast needs the grouped adapter to implement StickyHeaderAdapter; the
				// decoration asks it for the header of each item.
				decor = new StickyHeaderDecoration((StickyHeaderAdapter) modelAdapter);
				listViewHolder.recyclerView.setAdapter(modelAdapter);
				listViewHolder.recyclerView.addItemDecoration(decor);
				listViewHolder.recyclerFastScroller.setRecyclerView(listViewHolder.recyclerView);
				listViewHolder.recyclerFastScroller.setHandleColor(Themer.getColorPrimary());
				listViewHolder.recyclerFastScroller.setVisibility(View.VISIBLE);
				break;
			case GroupedDecoration:
				modelAdapter = new GroupedListRecyclerAdapter(navDoc);
				decor = new StickyHeaderDecoration((StickyHeaderAdapter) modelAdapter);
				listViewHolder.recyclerView.setAdapter(modelAdapter);
				listViewHolder.recyclerView.addItemDecoration(decor);
				listViewHolder.recyclerFastScroller.setRecyclerView(listViewHolder.recyclerView);
				listViewHolder.recyclerFastScroller.setVisibility(View.GONE);
				break;
			default:
				// Plain lists get the filterable adapter and no header decoration; decor is not
				// reassigned in this branch.
				modelAdapter = new FilterableListRecyclerAdapter(navDoc);
				listViewHolder.recyclerView.setAdapter(modelAdapter);
				listViewHolder.recyclerFastScroller.setRecyclerView(listViewHolder.recyclerView);
				listViewHolder.recyclerFastScroller.setVisibility(View.GONE);
				break;
		}
		// Clicking any item hands that item's raw data to the navigation fragment to run its
		// events.
		modelAdapter.setOnItemClickListener(info -> getNavFragment().executeEvents(info.rawData));
	}

	protected void setNothingFoundData() {
		// Translated defaults, each replaced by the document's nothing-found placeholder text
		// where that text is non-null; a placeholder with only a title keeps the default subtitle
		// and button caption.
		String title = getTrHelper().find("list_nav.nocontents.title");
		String description = getTrHelper().find("list_nav.nocontents.subtitle");
		String buttonCaption = getTrHelper().find("list_nav.nocontents.button");
		
		final NoDataPlaceholder nothingFoundPlaceholder = navDoc.getNothingFoundPlaceholder();
		if (nothingFoundPlaceholder != null) {
			if (nothingFoundPlaceholder.getTitle() != null) {
				title = nothingFoundPlaceholder.getTitle();
			}
			if (nothingFoundPlaceholder.getDescription() != null) { 
				description = nothingFoundPlaceholder.getDescription();
			}
			if (nothingFoundPlaceholder.getButtonCaption() != null) {
				buttonCaption = nothingFoundPlaceholder.getButtonCaption();
			}
		}

		listViewHolder.noDataTitle.setText(title);
		listViewHolder.noDataDescription.setText(description);
		listViewHolder.noDataButton.setText(buttonCaption);
		// The button gets a click action only when the placeholder defines navigation events,
		// which then run with empty render values.
		if (nothingFoundPlaceholder != null && !nothingFoundPlaceholder.getNavEventSpecs().isEmpty()) {
			listViewHolder.noDataButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					executeNavEvents(nothingFoundPlaceholder.getNavEventSpecs(), new RenderValues());
				}
			});
		}
	}

	protected void setNothingMatchData() {
		// Same fallback as setNothingFoundData, but from the nothing-match keys and placeholder;
		// here the button always receives the remove-filters listener.
		String title = getTrHelper().find("list_nav.noresults.title");
		String description = getTrHelper().find("list_nav.noresults.subtitle");
		String buttonCaption = getTrHelper().find("list_nav.noresults.button");

		final NoDataPlaceholder nothingMatchPlaceholder = navDoc.getNothingMatchPlaceholder();
		if (nothingMatchPlaceholder != null) {
			if (nothingMatchPlaceholder.getTitle() != null) {
				title = nothingMatchPlaceholder.getTitle();
			}
			if (nothingMatchPlaceholder.getDescription() != null) {
				description = nothingMatchPlaceholder.getDescription();
			}
			if (nothingMatchPlaceholder.getButtonCaption() != null) {
				buttonCaption = nothingMatchPlaceholder.getButtonCaption();
			}
		}

		listViewHolder.noDataTitle.setText(title);
		listViewHolder.noDataDescription.setText(description);
		listViewHolder.noDataButton.setText(buttonCaption);
		listViewHolder.noDataButton.setOnClickListener(onRemoveFiltersButtonClickListener);
	}

	public void setOnRemoveFiltersButtonClickListener(View.OnClickListener onRemoveFiltersButtonClickListener) {
		this.onRemoveFiltersButtonClickListener = onRemoveFiltersButtonClickListener;
	}

	public void setupViews() {
		// Ties image loading from the shared ImageLoader instance to the list's scroll state.
		listViewHolder.recyclerView.addOnScrollListener(new RecyclerPauseOnScrollListener(ImageLoader.getInstance(), false, true, null));

		// themeViews themes the toolbar, so the toolbar is set up first.
		setupToolBar();
		themeViews();
	}

	public void setSearchTemplate(String searchTemplate) {
		// Does nothing by default
	}

	public void showContent() {
		showViewWithAnimation(getViewHolder().recyclerView);
	}

	public void showNothingFoundPlaceholder() {
		setNothingFoundData();
		showViewWithAnimation(listViewHolder.noDataTitle);
		showViewWithAnimation(listViewHolder.noDataDescription);
		
		final NoDataPlaceholder nothingFoundPlaceholder = navDoc.getNothingFoundPlaceholder();
		// The button is shown only when it has events to run; otherwise it is INVISIBLE rather
		// than GONE, so it keeps its layout space, unlike in hideNoDataPlaceholder.
		if (nothingFoundPlaceholder != null && !nothingFoundPlaceholder.getNavEventSpecs().isEmpty()) {
			showViewWithAnimation(listViewHolder.noDataButton);
		} else {
			listViewHolder.noDataButton.setVisibility(View.INVISIBLE);
		}
	}

	public void showNothingMatchPlaceholder() {
		setNothingMatchData();
		showViewWithAnimation(listViewHolder.noDataTitle);
		showViewWithAnimation(listViewHolder.noDataDescription);
		// The remove-filters button is always shown in this variant.
		showViewWithAnimation(listViewHolder.noDataButton);
	}

	@Override
	protected void themeViews() {
		super.themeViews();

		JsonNode directives = getNavThemeDirectives();

		themeToolBar();

		// Jackson's path returns a missing node rather than null when the key is absent, so the
		// Themer calls always receive a node.
		final JsonNode emptyViewDirectives = directives.path("empty_view");

		/* Theme texts and buttons in place-holder */
		if (listViewHolder.noDataTitle != null) {
			// Placeholder theming is skipped when the layout has no title view.
			Themer.themeTextView("title", listViewHolder.noDataTitle, emptyViewDirectives);
			Themer.themeTextView("subtitle", listViewHolder.noDataDescription, emptyViewDirectives);
			Themer.themeButton("button", listViewHolder.noDataButton, emptyViewDirectives);
		}
	}

	@Override
	public ListViewHolder getViewHolder() {
		return listViewHolder;
	}

	/**
	 * Debounces search input; built without a Looper argument, so it delivers messages on the
	 * looper of the thread that constructs this view.
	 */
	class SearchHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// The message object is the text queued by onSearch; the adapter must already exist
			// when the delayed message arrives.
			final String text = (String) msg.obj;
			getAdapter().search(text);

			if (decor != null) {
				decor.clearHeaderCache();
			}
		}
	}

	/**
	 * Looks up the list, fast scroller and placeholder views by id in the fragment's layout; its
	 * private fields stay reachable from the enclosing ListFragmentView.
	 */
	public static class ListViewHolder extends NavFragmentView.NavFragmentViewHolder {

		public final RecyclerView recyclerView;
		private final TextView noDataTitle;
		private final TextView noDataDescription;
		private final Button noDataButton;
		private final FastScroller recyclerFastScroller;

		public ListViewHolder(View view) {
			super(view);

			recyclerView = view.findViewById(R.id.list);
			recyclerFastScroller = view.findViewById(R.id.fast_scroller);

			noDataTitle = view.findViewById(R.id.no_data_title);
			noDataDescription = view.findViewById(R.id.no_data_description);
			noDataButton = view.findViewById(R.id.no_data_button);
		}
	}
}
