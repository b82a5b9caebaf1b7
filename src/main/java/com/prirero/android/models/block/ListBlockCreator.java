/*
 * Builds a list block: a right-hand button plus a capped number of row blocks loaded from a data
 * source. setupBlockView sets the button text and asks the source loader from ListBlockData for a
 * list of ListRowBlockInfo. The callback trims that list, builds nested creators through the
 * container parent and replaces the row container's children. setupActions wires or hides the
 * right button, and themeBlockView styles it and makes the block body unclickable. rowsNumber is
 * shared state: the callback lowers it to 1 once the block measures single height, and nothing
 * here sets it back.
 */
package com.prirero.android.models.block;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.ds.TypedSourceConsumer;

import java.util.List;

public class ListBlockCreator extends ContainerBlockCreator<ListContent, ListBlockCreator.ListBlockViewHolder> {
    /**
     * Row cap for the loaded list; with the default of 3, a source of 5 rows shows only the first
     * 3.
     */
    public int rowsNumber = 3;

    public static class ListBlockViewHolder extends BlockViewHolder {
        final RelativeLayout blockListContainer;
        final Button rightButtonView;
        final ViewGroup rowBlocksContainer;

        public ListBlockViewHolder(ViewGroup blockView) {
            super(blockView);
            blockListContainer = (RelativeLayout) blockContentView.findViewById(R.id.block_list_container);
            rightButtonView = (Button) blockView.findViewById(R.id.block_right_button);
            rowBlocksContainer = (ViewGroup) blockView.findViewById(R.id.list_row_blocks_container);
        }
    }

    public List<String> getRightButtonActions() {
        return getBlockData().getRightButtonActions();
    }

    public SourceLoader getRowBlocksSourceLoader() {
        return getBlockData().getSourceLoader();
    }

    @Override
    public boolean isSingleHeightBlock() {
        // Compares the list container's current pixel height with the block_height dimension.
        // Before layout getHeight reports 0, so the check reflects the real size only once the
        // view has been measured.
        return viewHolder.blockListContainer.getHeight()
               == viewHolder.blockListContainer.getContext()
                                               .getResources()
                                               .getDimensionPixelSize(R.dimen.block_height);
    }

    @Override
    protected BlockCreator setupActions() {
        // With a null or empty action list the button is INVISIBLE rather than GONE, so it keeps
        // its space in the layout but cannot be clicked.
        if (getRightButtonActions() == null || getRightButtonActions().isEmpty()) {
            viewHolder.rightButtonView.setClickable(false);
            viewHolder.rightButtonView.setVisibility(View.INVISIBLE);
        } else {
            // The listener reads the actions again at click time through getBlockData instead of
            // capturing the current list.
            viewHolder.rightButtonView.setOnClickListener((v) -> NavEventsUtils.runActions(getRightButtonActions()));
            viewHolder.rightButtonView.setClickable(true);
            viewHolder.rightButtonView.setVisibility(View.VISIBLE);
        }
        return super.setupActions();
    }

    @Override
    public ListBlockData getBlockData() {
        return (ListBlockData) super.getBlockData();
    }

    @Override
    public ListBlockCreator setupBlockView() {
        super.setupBlockView();
        viewHolder.rightButtonView.setText(optionalRender(getBlockContent().getRightButtonText()));

        // Could be extracted into container block logic
        getRowBlocksSourceLoader().loadTypedSource(new TypeReference<List<ListRowBlockInfo>>() {
        }, new TypedSourceConsumer<List<ListRowBlockInfo>>() {
            @Override
            public void onTypedSourceLoaded(List<ListRowBlockInfo> listBlocksInfo) {
                // Runs when the source delivers its rows; if the block is laid out at single
                // height, only one row fits.
                if (isSingleHeightBlock()) {
                    rowsNumber = 1;
                }
                // subList is a view over the loaded list: 5 rows with rowsNumber 3 keep indices 0
                // to 2, and shorter lists are kept whole.
                listBlocksInfo = listBlocksInfo.size() > rowsNumber ? listBlocksInfo.subList(0, rowsNumber) : listBlocksInfo;
                List<BlockCreator> additionalBlockCreators = buildNestedBlockCreators(listBlocksInfo, viewHolder.rowBlocksContainer);
                // Old rows are cleared only after the new creators are built, so a rebind replaces
                // the rows rather than appending to them.
                viewHolder.rowBlocksContainer.removeAllViews();
                for (BlockCreator blockCreator : additionalBlockCreators) {
                    ViewGroup listSubBlockView = blockCreator.getBlockView();
                    // In a single-height block each row fills the container in both directions
                    // instead of keeping its own layout params.
                    if (isSingleHeightBlock()) {
                        listSubBlockView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                       LinearLayout.LayoutParams.MATCH_PARENT));
                    }
                    viewHolder.rowBlocksContainer.addView(listSubBlockView);
                }
            }
        });
        return this;
    }

    @Override
    public ListBlockCreator themeBlockView() {
        super.themeBlockView();
        JsonNode directives = getBlockDirectives();
        Themer.themeButton("button", viewHolder.rightButtonView, directives);
        // The block body takes no clicks, which leaves clicks to the right button and the nested
        // rows.
        viewHolder.blockContentView.setClickable(false);
        return this;
    }
}
