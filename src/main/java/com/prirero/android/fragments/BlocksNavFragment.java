/*
 * Shows a navigation screen built from a list of block descriptions loaded through the nav
 * document's source loader, and forwards what the user typed into blocks when a send_data action
 * runs. onCreateView loads the list once and caches it in the blocks field, so a later view
 * creation for the same fragment reuses it without a new load. Configuration changes and reload
 * triggers fetch the list again and rebuild the views. The BlocksFragmentView made in onCreateView
 * is shared by the lifecycle callbacks, so they rely on the view having been created first.
 */
package com.prirero.android.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.R;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.BlocksFragmentView;
import com.prirero.android.utils.ReloadTriggers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlocksNavFragment extends NavFragment<NavDoc, BlocksFragmentView> {

    protected static final String TAG = BlocksNavFragment.class.getSimpleName();
    protected BlocksFragmentView blocksFragmentView;
    /**
     * Read by addParamsToNavigationAction and not filled in this class; each entry with a
     * non-empty input key adds one key/value pair to the navigation data.
     */
    public List<BlockCreator> blockCreators = new ArrayList<BlockCreator>();
    /**
     * Cached result of the first load in onCreateView, where null means not loaded yet;
     * reloadBlockInfo hands fresh data straight to the view and does not write this field.
     */
    private List<BlockInfo> blocks;

    /**
     * Fetches the block list again and rebuilds the block views with it, but does not re-theme
     * them as setupView does.
     */
    private void reloadBlockInfo() {
        getNavDoc().getSourceLoader().loadTypedSource(new TypeReference<List<BlockInfo>>() {
        }, new TypedSourceConsumer<List<BlockInfo>>() {
            @Override
            public void onTypedSourceLoaded(List<BlockInfo> blocks) {
                blocksFragmentView.setBlockInfos(blocks);
                blocksFragmentView.setupViews();
            }
        });
    }

    /**
     * Order matters: the view gets its data, builds the block views, then themes them, so theming
     * reaches views that already exist.
     */
    private void setupView(List<BlockInfo> blocks) {
        blocksFragmentView.setBlockInfos(blocks);
        blocksFragmentView.setupViews();
        blocksFragmentView.themeViews();
    }

    @Override
    protected void addParamsToNavigationAction(@NonNull String actionName, Map<String, Object> navData) {
        super.addParamsToNavigationAction(actionName, navData);

        // add datas that user entered in blocks
        if ("send_data".equals(actionName)) {
            for (BlockCreator blockCreator : blockCreators) {
                // Blocks without an input key are skipped; if two creators share a key, the later
                // one in the list overwrites the earlier value in navData.
                if (!TextUtils.isEmpty(blockCreator.getBlockInputKey())) {
                    navData.put(blockCreator.getBlockInputKey(), blockCreator.getBlockInputValue());
                }
            }
        }
    }

    @Override
    protected ReloadTriggers getReloadTriggers() {
        return super.getReloadTriggers();
    }

    @Override
    protected void initAnalyticsTracking() {
        super.initAnalyticsTracking();
        // Tags this screen's analytics event with the data source of its nav document.
        analyticsNavEvent.setDs(getNavDoc().getDataSource());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // update children
        reloadBlockInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_blocks_nav);
        blocksFragmentView = new BlocksFragmentView(this, getNavDoc(), view);

        // Only the first creation starts a load and the matching start/finish analytics timing; a
        // recreated view is set up at once from the cached list.
        if (blocks == null) {
            trackDsLoadStart();
            // load blocks
            getNavDoc().getSourceLoader().loadTypedSource(new TypeReference<List<BlockInfo>>() {
            }, new TypedSourceConsumer<List<BlockInfo>>() {
                @Override
                public void onTypedSourceLoaded(List<BlockInfo> blocks) {
                    trackDsLoadFinished();
                    // Qualified with the outer class because the callback parameter shadows the
                    // field of the same name.
                    BlocksNavFragment.this.blocks = blocks;
                    setupView(BlocksNavFragment.this.blocks);
                }
            });
        } else {
            setupView(blocks);
        }

        // The root view may be returned before the consumer fires, in which case the blocks are
        // filled in when the data arrives.
        return blocksFragmentView.getView();
    }

    @Override
    public void onDestroyView() {
        // Clears the blocks from the screen before the parent's own view teardown runs.
        blocksFragmentView.removeAllBlocksFromScreen();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the blocks the screen is hidden; onResume makes the matching onVisible call.
        blocksFragmentView.onHide();
    }

    @Override
    protected void onReloadTriggered() {
        reloadBlockInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        blocksFragmentView.onVisible();
    }

    @Override
    protected void unregisterFromChanges() {
        super.unregisterFromChanges();
        // Also unregisters the blocks from change notifications, after the parent has done its own
        // unregistering.
        blocksFragmentView.unregisterBlocksFromChanges();
    }
}
