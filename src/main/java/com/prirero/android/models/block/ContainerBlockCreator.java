package com.prirero.android.models.block;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for blocks that have nested blocks inside it.
 *
 */
public abstract class ContainerBlockCreator<C extends BlockContent, H extends BlockCreator.BlockViewHolder> extends OldBlockCreator<C, H> {

    /**
     * Holds the creators from the last build; buildNestedBlockCreators replaces its contents in
     * place.
     */
    List<BlockCreator> nestedBlockCreators = new ArrayList<>();

    /**
     * Creates a list of block creators made from a list of block infos. Cached block creators
     * are updated with the new block info and reused. Cached block creators that are no longer
     * present are unregistered from changes.
     */
    protected List<BlockCreator> buildNestedBlockCreators(List<? extends BlockInfo> nestedBlockInfos, ViewGroup parent) {
        // Create new block view and configure and theme everything
        List<BlockCreator> newBlockCreators = new ArrayList<>();
        // Each nested creator gets its 1-based position as view id, so reused creators are
        // renumbered when order changes.
        int i = 1;  // view ids start at 1
        for (BlockInfo nestedBlockInfo : nestedBlockInfos) {

            @SuppressWarnings("unchecked")
            BlockCreator blockCreator = getCachedBlockCreator(nestedBlockInfo);
            if (blockCreator == null) {
                // A new creator gets its view, theme directives and reload triggers once; reused
                // creators keep them and only take the new info and id.
                blockCreator = nestedBlockInfo
                        .getNewBlockCreator()
                        .createNewBlockView(parent, i, false)
                        .withNavThemeDirectives(navThemeDirectives)
                        .registerReloadTriggers();
            } else {
                blockCreator = blockCreator.withUpdatedBlockInfo(nestedBlockInfo)
                        .withNewViewId(i);
            }

            // Setup and theming wait until lazy data has loaded.
            BlockCreator finalBlockCreator = blockCreator;
            blockCreator.loadLazyBlockData(() ->
                    finalBlockCreator
                            .setupBlockView()
                            .themeBlockView());

            newBlockCreators.add(blockCreator);
            i++;
        }

        List<BlockCreator> oldBlockCreators = getNestedBlockCreators();
        // Whatever remains afterwards was not reused, so it is unregistered before the list is
        // reset to the new creators.
        oldBlockCreators.removeAll(newBlockCreators);
        for (BlockCreator oldBlockCreator : oldBlockCreators) {
            oldBlockCreator.unregisterFromChanges();
        }
        oldBlockCreators.clear();

        oldBlockCreators.addAll(newBlockCreators);
        // The same list instance as nestedBlockCreators is returned, not a copy.
        return oldBlockCreators;
    }

    public BlockCreator getCachedBlockCreator(final BlockInfo blockInfo) {
        for (BlockCreator blockCreator : getNestedBlockCreators()) {

            // The first creator that matches the info is reused.
            if (blockCreator.isFromBlockInfo(blockInfo)) {
                return blockCreator;
            }
        }
        return null;
    }

    public List<BlockCreator> getNestedBlockCreators() {
        return nestedBlockCreators;
    }

    @Override
    public void unregisterFromChanges() {
        super.unregisterFromChanges();

        for (BlockCreator blockCreator : getNestedBlockCreators()) {
            blockCreator.unregisterFromChanges();
        }
    }

    @Override
    public ContainerBlockCreator<C, H> reThemeBlockView() {
        super.reThemeBlockView();

        for (BlockCreator blockCreator : getNestedBlockCreators()) {
            // Nested creators get the container's current directives before retheming.
            blockCreator.withNavThemeDirectives(navThemeDirectives).reThemeBlockView();
        }

        return this;
    }

}
