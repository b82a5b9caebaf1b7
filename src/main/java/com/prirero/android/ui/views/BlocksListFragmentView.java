/*
 * Shows a list of blocks in a RecyclerView with a vertical staggered grid whose column count
 * follows the nav document and the screen orientation. The constructor wires up the grid, the
 * padding decoration, optional pull-to-refresh and the parallax header image. setAdapter then adds
 * the paging scroll listener and the item decorations. The scroll position is kept in
 * scrollPositions between saveScroll and loadScroll, and onConfigurationChanged redoes the column
 * count, the landscape padding and the decorations.
 */
package com.prirero.android.ui.views;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.adapters.decoration.CardMarginDecoration;
import com.prirero.android.adapters.decoration.DividerDecoration;
import com.prirero.android.adapters.decoration.PaddingDecoration;
import com.prirero.android.adapters.decoration.StickyHeaderDecoration;
import com.prirero.android.adapters.recyclerviews.BlocksListRecyclerAdapter;
import com.prirero.android.fragments.BlocksListNavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.navdoc.BlocksListNavDoc;

import java.util.List;

import timber.log.Timber;

public class BlocksListFragmentView extends NavFragmentView<BlocksListNavDoc, BlocksListNavFragment> {

    protected static final String TAG = BlocksListFragmentView.class.getSimpleName();

    /**
     * ViewHolder with common and Blocks-specific properties.
     */
    public class BlocksListViewHolder extends NavFragmentView.NavFragmentViewHolder {

        final SwipeRefreshLayout swipeRefreshLayout;
        final AppBarLayout appBarLayout;
        final CollapsingToolbarLayout collapsingLayout;
        final ImageView headerView;
        public final RecyclerView recyclerView;

        public final TextView newBlocksTextView;

        BlocksListViewHolder(View view) {
            super(view);
            appBarLayout = view.findViewById(R.id.appbar);
            headerView = view.findViewById(R.id.header_image);
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            collapsingLayout = view.findViewById(R.id.collapsing_layout);
            recyclerView = view.findViewById(R.id.rvBlocks);
            newBlocksTextView = view.findViewById(R.id.btnNewBlocks);
        }
    }

    /**
     * Created once in the constructor; column changes go through setSpanCount on this same
     * manager.
     */
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Holds one position per span; findFirstCompletelyVisibleItemPositions needs an array
     * of at least the span count.
     */
    private int[] scrollPositions = new int[1];

    private BlocksListViewHolder viewHolder;


    public BlocksListFragmentView(BlocksListNavFragment fragment, BlocksListNavDoc navDoc, View inflatedView) {
        super(fragment, navDoc, inflatedView);

        viewHolder = new BlocksListViewHolder(getView());

        // Any orientation other than landscape uses the portrait count; onConfigurationChanged
        // later uses the landscape count only on tablets.
        int columns = getNavFragment().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
                ? navDoc.getPortraitColumnCount() : navDoc.getLandscapeColumnCount();
        layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        viewHolder.recyclerView.setLayoutManager(layoutManager);

        float horizontalPadding = DeviceHelper.fromDensity(navDoc.getListPadding().getHorizontal());
        float verticalPadding = DeviceHelper.fromDensity(navDoc.getListPadding().getVertical());
        // Padding from the nav document is converted with DeviceHelper.fromDensity and truncated
        // to whole pixels for PaddingDecoration.
        viewHolder.recyclerView.addItemDecoration(new PaddingDecoration((int) horizontalPadding, (int) verticalPadding));

        // no change animation for updated items
        viewHolder.recyclerView.getItemAnimator().setChangeDuration(0);

        if (navDoc.isPullToRefreshEnabled()) {

            // When online, a pull asks the fragment to reload the page; when offline, the spinner
            // is switched off at once because no reload starts.
            viewHolder.swipeRefreshLayout.setOnRefreshListener(() -> {

                if (NetworkHelper.isOnline()) {
                    getNavFragment().refreshPage();
                } else {
                    viewHolder.swipeRefreshLayout.setRefreshing(false);
                }
            });
        } else {
            // With pull-to-refresh off, the layout is disabled so the gesture does nothing; the
            // colour scheme below is still set.
            viewHolder.swipeRefreshLayout.setEnabled(false);
        }

        viewHolder.swipeRefreshLayout.setColorSchemeColors(Themer.getColorPrimary());

        if (navDoc.getParallaxHeader() != null) {
            BlocksListNavDoc.ParallaxHeader header = navDoc.getParallaxHeader();

            // The header image loads only when a header exists and its URL is non-empty.
            if (!Strings.isNullOrEmpty(header.getImageUrl())) {
                ImageLoader.getInstance().displayImage(header.getImageUrl(), viewHolder.headerView);
            }
        }

        updateRecyclerViewPadding();
    }

    /**
     * The argument goes straight to setSpanCount, so callers pass a column count; nothing happens
     * before the layout manager exists.
     */
    private void setColumnCount(int orientation) {
        if (layoutManager == null) {
            return;
        }

        layoutManager.setSpanCount(orientation);
    }

    /**
     * Centres the list's content in landscape when the nav document asks for a thin landscape
     * column. The current size is recorded, and a one-shot listener waits for a layout where that
     * size differs, then compares the display's width and height. Example: on a 2000x1000 display
     * the aspect is 2.0, so a 2000 px wide list keeps 1000 px of content and gets 500 px of
     * padding on each side. In portrait, or without the thin option, the padding is zero.
     */
    private void updateRecyclerViewPadding() {
        final View listRoot = viewHolder.recyclerView;

        if (!navDoc.isLandscapeColumnThin()) {
            listRoot.setPadding(0, 0, 0, 0);
            return;
        }

        final int oldW = listRoot.getWidth();
        final int oldH = listRoot.getHeight();

        listRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener stays registered until a layout changes the size, so padding is
                // applied only after such a layout, e.g. a rotation.
                if (listRoot.getWidth() != oldW || listRoot.getHeight() != oldH) {
                    listRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    Display display = getNavFragment().getActivity().getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    int height = size.y;

                    if (width > height) {
                        double aspectRatio = (double) width / height;
                        int lWidth = (int) (listRoot.getWidth() / aspectRatio);

                        int horizontalPadding = (listRoot.getWidth() - lWidth) / 2;

                        listRoot.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                    } else {
                        listRoot.setPadding(0, 0, 0, 0);
                    }
                }
            }
        });
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return viewHolder.swipeRefreshLayout;
    }

    public void invalidateAdapterDecorations() {
        if (viewHolder.recyclerView != null) {
            viewHolder.recyclerView.invalidateItemDecorations();
        }
    }

    /**
     * Scrolls to the first span's saved position; before any saveScroll the array holds 0, so it
     * scrolls to the top.
     */
    public void loadScroll() {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(scrollPositions[0]);
        }
    }

    /**
     * Landscape uses the landscape column count only on tablets; phones keep the portrait count in
     * every orientation.
     */
    public void onConfigurationChanged(Configuration configuration) {
        updateRecyclerViewPadding();
        if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
            setColumnCount(navDoc.getPortraitColumnCount());
        else
            setColumnCount(mApp.isTablet() ? navDoc.getLandscapeColumnCount() : navDoc.getPortraitColumnCount());

        // Item decoration offsets are recomputed for the new column count.
        invalidateAdapterDecorations();
    }

    public void saveScroll() {
        if (layoutManager != null) {
            // Stores one first-fully-visible position per span, in an array sized to the current
            // span count.
            scrollPositions = layoutManager.findFirstCompletelyVisibleItemPositions(new int[layoutManager.getSpanCount()]);
        }
    }

    /**
     * Each call adds another scroll listener and another set of decorations on top of any added
     * earlier.
     */
    public void setAdapter(final BlocksListRecyclerAdapter blocksListRecyclerAdapter) {
        viewHolder.recyclerView.setAdapter(blocksListRecyclerAdapter);
        viewHolder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                // Paging is skipped while the fragment reports busy.
                if (!navFragment.isBusy()) {
                    try {
                        List<BlockInfo> blockInfoList = blocksListRecyclerAdapter.getList();
                        // If any span's last visible item is the adapter's final row and that row
                        // carries a next page, the fragment loads more. Example: 20 rows in two
                        // spans with last visible positions 18 and 19 checks row 19. The adapter
                        // position indexes getList() directly, so the two must stay aligned.
                        int[] positions = new int[layoutManager.getSpanCount()];
                        layoutManager.findLastVisibleItemPositions(positions);

                        for (int i : positions) {
                            if (i == blocksListRecyclerAdapter.getItemCount() - 1) {
                                BlockInfo blockInfo = blockInfoList.get(i);
                                if (blockInfo.getNextPage() != null) {
                                    getNavFragment().loadMore(blockInfo.getNextPage());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while paging is logged and scrolling goes on.
                        Timber.e(e);
                    }
                }
            }
        });
        viewHolder.recyclerView.addItemDecoration(new StickyHeaderDecoration(blocksListRecyclerAdapter));
        viewHolder.recyclerView.addItemDecoration(new CardMarginDecoration(blocksListRecyclerAdapter));

        // The divider decoration is added only when the nav document defines a divider.
        if (navDoc.getListDivider() != null) {
            viewHolder.recyclerView.addItemDecoration(new DividerDecoration(blocksListRecyclerAdapter, navDoc.getListDivider()));
        }
    }

    public void setAppBarExpanded(boolean expanded) {
        viewHolder.appBarLayout.setExpanded(expanded);
    }

    /**
     * Adds rather than replaces, so each call registers one more listener.
     */
    public void setAppBarOffsetListener(AppBarLayout.OnOffsetChangedListener listener) {
        viewHolder.appBarLayout.addOnOffsetChangedListener(listener);
    }

    @Override
    public void themeViews() {
        super.themeViews();

        // mutate() gives this view its own drawable state, so the colour filter does not tint
        // other views that share the same background.
        Drawable newBlocksButtonDrawable = viewHolder.newBlocksTextView.getBackground().mutate();

        // SRC_ATOP paints the primary colour only where the drawable already has pixels, keeping
        // its shape.
        newBlocksButtonDrawable.setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);

        viewHolder.newBlocksTextView.setBackground(newBlocksButtonDrawable);
        viewHolder.newBlocksTextView.setTextColor(mApp.getResources().getColor(android.R.color.white));

        Themer.themeRecyclerView("view", viewHolder.recyclerView, getNavThemeDirectives(), false);
    }

    /**
     * Nothing is built here; the rows come from the adapter given to setAdapter.
     */
    @Override
    public void setupViews() {
    }

    @Override
    public BlocksListViewHolder getViewHolder() {
        return viewHolder;
    }

}
