/*
 * Base for blocks whose actions are a plain list of strings. A tap on the block body hands that
 * list to NavEventsUtils.runActions, which reads it again at each click.
 */
package com.prirero.android.models.block;

import android.view.View;

import com.prirero.android.helpers.NavEventsUtils;

import java.util.List;

abstract class OldBlockCreator<C extends BlockContent, H extends BlockCreator.BlockViewHolder>
        extends BlockCreator<C, List<String>, H> {

    @Override
    protected BlockCreator setupActions() {
        viewHolder.blockContentView.setOnClickListener((view) -> NavEventsUtils.runActions(getActions()));
        return this;
    }

}
