/*
 * Base for blocks with structured actions. A tap on the block body runs the block action's script
 * through AppScriptButtonClickListener. Blocks with no actions, or with actions but no block
 * action, have their click feedback removed instead.
 */
package com.prirero.android.models.block;

import com.prirero.android.models.AppScriptButtonClickListener;

public abstract class NewBlockCreator<C extends BlockContent, H extends BlockCreator.BlockViewHolder>
        extends BlockCreator<C, MultipleActionBlockData.Actions, H> {

    @Override
    protected NewBlockCreator setupActions() {
        MultipleActionBlockData.Actions actions = getActions();
        if (actions == null) {
            removeBlockClickFeedback();
        } else if (getActions().getBlockAction() == null) {
            removeBlockClickFeedback();
        } else {
            viewHolder.blockContentView.setOnClickListener(new AppScriptButtonClickListener(getActions().getBlockAction()));
        }
        return this;
    }

}
