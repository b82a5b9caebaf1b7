/*
 * Draws a separator line whose colour and four margins come from the block's theme directives.
 * setupBlockView only defers to the parent; themeBlockView reads "color" with R.color.divider as
 * fallback and the margin_* keys with 0 as fallback, writes them into the view's LinearLayout
 * params and reapplies them.
 */
package com.prirero.android.models.block.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.block.BlockContent;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;

public class SeparatorBlockCreator extends NewBlockCreator<BlockContent, SeparatorBlockCreator.SeparatorBlockViewHolder> {

    private static final String THEME_COLOR = "color";
    private static final String THEME_MARGIN_TOP = "margin_top";
    private static final String THEME_MARGIN_BOTTOM = "margin_bottom";
    private static final String THEME_MARGIN_LEFT = "margin_left";
    private static final String THEME_MARGIN_RIGHT = "margin_right";

    SeparatorBlockCreator() {
    }

    @Override
    public BlockCreator setupBlockView() {
        // Adds nothing to the parent's setup and returns the parent's result as is.
        return super.setupBlockView();
    }

    @Override public SeparatorBlockCreator themeBlockView() {
        // path() returns a missing node instead of null, so each lookup below falls back to its
        // default when the key is absent.
        JsonNode blockDirectives = getBlockDirectives();

        // View colour
        viewHolder.separator.setBackgroundColor(ThemeHelper.getInstance().parseColor(
            blockDirectives.path(THEME_COLOR).asText(),
            viewHolder.separator.getResources().getColor(R.color.divider)
        ));

        // View margins
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.separator.getLayoutParams();
        // The cast just above needs the separator to sit in a LinearLayout. Each margin is the
        // directive's value as an int, or 0 when absent or not numeric, and goes straight into the
        // pixel margin: "margin_top": 8 gives an 8 px top margin.
        layoutParams.topMargin = blockDirectives.path(THEME_MARGIN_TOP).asInt(0);
        layoutParams.bottomMargin = blockDirectives.path(THEME_MARGIN_BOTTOM).asInt(0);
        layoutParams.leftMargin = blockDirectives.path(THEME_MARGIN_LEFT).asInt(0);
        layoutParams.rightMargin = blockDirectives.path(THEME_MARGIN_RIGHT).asInt(0);
        // Setting the params back makes the view request a new layout, so the changed margins take
        // effect.
        viewHolder.separator.setLayoutParams(layoutParams);

        return this;
    }

    public static class SeparatorBlockViewHolder extends BlockCreator.BlockViewHolder {

        private final View separator;

        public SeparatorBlockViewHolder(ViewGroup parent) {
            super(parent);

            separator = parent.findViewById(R.id.vSeparator);
        }
    }

}
