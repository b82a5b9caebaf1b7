/*
 * Shows a list of blocks in a RecyclerView, where each block's BlockType creates its holder and a
 * fresh BlockCreator builds, themes and wires the block's view on every bind. A block can be drawn
 * elevated: its view type is raised by 1000, and createView lowers it again and passes the
 * elevated flag. Bound blocks whose theme marks them as sticky headers are remembered by position
 * so getStickyHeader can return the nearest one at or above a position. While loading, a null
 * entry at the end of the list stands for a progress row; getList refuses to return the list
 * during that time.
 */
package com.prirero.android.adapters.recyclerviews;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.drew.lang.annotations.NotNull;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.cardblock.CardBlockCreator.CardBlockViewHolder;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockCreator.BlockViewHolder;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.block.BlockType;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;
import java.util.TreeMap;

public class BlocksListRecyclerAdapter extends RecyclerView.Adapter<BlockViewHolder> {

    /**
     * Negative so it stays apart from block view types, including those raised by 1000 for
     * elevation.
     */
    public static final int LOADING_VIEW_ID = -100;

    public static final String UPDATE_ADAPTER_POSITION = "BlocksListRecyclerAdapter#UpdateAdapterPosition";
    public static final String INTENT_UPDATE_ADAPTER = "BlocksListRecyclerAdapter#UpdateAdapter";

    private List<BlockInfo> blocksList;
    private JsonNode navThemeDirectives;
    /**
     * Sorted map from adapter position to block, filled only as sticky headers are bound, so
     * getStickyHeader can find the nearest one below a key with floorKey.
     */
    private TreeMap<Integer, BlockInfo> headers = new TreeMap<>();
    private boolean isLoading = false;

    /**
     * @param blocksList         blocks to display
     * @param navThemeDirectives theme directives applied to every block
     */
    public BlocksListRecyclerAdapter(@NotNull List<BlockInfo> blocksList, JsonNode navThemeDirectives) {
        // The list is kept, not copied, so setLoading adds and removes its null entry in the
        // caller's list, which must allow add and remove.
        this.blocksList = blocksList;
        this.navThemeDirectives = navThemeDirectives;
        if (!hasObservers()) {
            // Item ids come from getItemId, which uses each block's hashCode and -1 for the
            // loading entry.
            setHasStableIds(true);
        }
    }

    @Override
    public BlockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createView(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return blocksList.size();
    }

    @Override
    public int getItemViewType(int position) {

        if (isLoading && position == blocksList.size() - 1) {
            return LOADING_VIEW_ID;
        }

        // A block with view type 7 that is elevated gets 1007; createView sees 1007 > 1000 and
        // builds type 7 with elevated set.
        return blocksList.get(position).getBlockType().getViewType() + (isElevated(position) ? 1000 : 0);
    }

    public boolean isElevated(int position) {
        BlockInfo blockInfo = blocksList.get(position);
        if (blockInfo == null) return false;
        // The block type gives the default; a "card" entry in the block theme, if present,
        // replaces it. Any exception while reading the theme is logged and the default is kept.
        boolean isElevated = blockInfo.getBlockType().isDefaultElevation();
        try {
            if (blockInfo.getEmbeddedBlockData().getBlockTheme().has("card")) {
                isElevated = blockInfo.getEmbeddedBlockData().getBlockTheme().get("card").asBoolean();
            }
        } catch (Exception e) {
            PrireRoLog.e(BlocksListRecyclerAdapter.class.getSimpleName(), e.toString());
        }
        return isElevated;
    }

    /**
     * Bind view
     *
     * @param holder   of the View
     * @param position position in the list
     */
    @Override
    public void onBindViewHolder(BlockViewHolder holder, int position) {
        bindView(holder, position);

        // add to the headers map if sticky header
        BlockInfo blockInfo = blocksList.get(position);
        if (isStickyHeader(blockInfo)) {
            // Only bound positions are recorded, so a sticky header above the first bound row is
            // not found until it has been bound.
            headers.put(position, blockInfo);
        }
    }

    @Override
    public void onViewRecycled(BlockViewHolder holder) {
        super.onViewRecycled(holder);

        // Lets the holder release its own state, then unregisters the BlockCreator that bindView
        // stored on it, so a reused holder stops receiving that block's changes.
        holder.onViewRecycled();

        // Unregister from changes.
        if (holder.getBlockCreator() != null) {
            holder.getBlockCreator().unregisterFromChanges();
        }
    }

    @Override
    public long getItemId(int position) {
        if (blocksList.get(position) != null) {
            return blocksList.get(position).hashCode();
        }
        // The loading placeholder is null and gets -1 as its id.
        return -1;
    }

    /**
     * Returns the current list you configured the {@link BlocksListRecyclerAdapter} with.
     */
    public List<BlockInfo> getList() {
        if (isLoading) {
            // While loading, the list ends with the null placeholder, so returning it is refused.
            throw new RuntimeException("Cannot get list while loading");
        }
        return blocksList;
    }

    public boolean isStickyHeader(final int position) {
        return isStickyHeader(blocksList.get(position));
    }

    private boolean isStickyHeader(BlockInfo blockInfo) {
        try {
            if (blockInfo.getEmbeddedBlockData().getBlockTheme().has("sticky_header")) {
                // A missing "sticky_header" entry, or a non-boolean value, means false; a null
                // block, embedded data or theme throws NullPointerException, which also gives
                // false.
                return blockInfo.getEmbeddedBlockData().getBlockTheme().path("sticky_header").asBoolean(false);
            }
        } catch (NullPointerException e) {
            // do nothing
        }

        return false;
    }

    /**
     * Returns the closest bound sticky header at or above the given position.
     *
     * @param position adapter position
     * @return null if not found or the {@link BlockInfo} of the sticky header if found
     */
    public BlockInfo getStickyHeader(final int position) {
        try {
            // With headers bound at 0 and 5, position 7 gives floorKey 5 and returns that block;
            // if no key is at or below the position, floorKey is null, the lookup throws, and null
            // is returned.
            return headers.get(headers.floorKey(position));
        } catch (NullPointerException e) {
            return null;
        }
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            this.isLoading = true;
            // The null entry becomes the last position, which getItemViewType maps to
            // LOADING_VIEW_ID while isLoading is set.
            this.blocksList.add(null);
            notifyItemInserted(this.blocksList.size() - 1);
        } else {
            this.isLoading = false;
            this.blocksList.remove(this.blocksList.size() - 1);
            // After removing the last entry, the size equals its old index, so that index is
            // reported as removed.
            notifyItemRemoved(this.blocksList.size());
        }

    }

    /**
     * Creates the view holder
     *
     * @param parent   ViewGroup
     * @param viewType block view type, offset by 1000 when elevated
     * @return BlockViewHolder
     */
    public BlockViewHolder createView(@NotNull ViewGroup parent, int viewType) {
        View v;
        LayoutInflater vi = LayoutInflater.from(parent.getContext());

        if (viewType == LOADING_VIEW_ID) {
            v = vi.inflate(R.layout.loading_view, parent, false);
            return new LoadingViewHolder((ViewGroup) v);
        }

        boolean elevated = false;

        // Undoes the 1000 offset added in getItemViewType and keeps the elevation as a flag for
        // the holder.
        if (viewType > 1000) {
            elevated = true;
            viewType = viewType - 1000;
        }

        return BlockType.fromViewType(viewType).createBlockViewHolder(parent, elevated);
    }

    /**
     * Bind view
     *
     * @param holder   of a View
     * @param position int referring to position of the View
     */
    public void bindView(@NotNull BlockViewHolder holder, int position) {

        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.getIndeterminateDrawable().setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
            return;
        }

        if (holder instanceof CardBlockViewHolder) {
            ((CardBlockViewHolder) holder).getBlockCardLayout().removeAllViews();
        }

        final BlockInfo blockInfo = blocksList.get(position);

        // Create the block creator
        BlockCreator blockCreator = blockInfo.getNewBlockCreator()
                .withUpdatedBlockInfo(blockInfo)
                .withViewHolder(holder);

        // Order matters: the view is set up first, then given the nav theme directives, then
        // reload triggers are registered, and theming runs last.
        blockCreator
                .setupBlockView()
                .withNavThemeDirectives(navThemeDirectives)
                .registerReloadTriggers()
                .themeBlockView();

        // Stored on the holder so onViewRecycled can unregister it from changes.
        holder.setBlockCreator(blockCreator);
    }

    static class LoadingViewHolder extends BlockViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(ViewGroup itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }
    }
}
