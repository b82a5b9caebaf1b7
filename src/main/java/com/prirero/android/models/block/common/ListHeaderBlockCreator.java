/*
 * Binds a list-header block: the parent does the shared setup and theming, then the subtitle from
 * ListHeaderContent is shown with its text or collapsed when null or empty. The nested holder
 * looks up the subtitle view and gives the base holder the header's title view id.
 */
package com.prirero.android.models.block.common;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;

public class ListHeaderBlockCreator extends NewBlockCreator<ListHeaderContent, ListHeaderBlockCreator.ListHeaderBlockViewHolder> {

    /**
     * Package-private, so only code in this package can create the creator.
     */
    ListHeaderBlockCreator() {
    }

    @Override public ListHeaderBlockCreator setupBlockView() {
        super.setupBlockView();

        // Show / hide subtitle
        if (!TextUtils.isEmpty(getBlockContent().getSubtitle())) {
            // Made visible each time, because a recycled view may still be GONE from an earlier
            // block with no subtitle.
            viewHolder.subtitle.setVisibility(View.VISIBLE);
            viewHolder.subtitle.setText(getBlockContent().getSubtitle());
        } else {
            // GONE rather than INVISIBLE, so the empty subtitle takes no space under the title.
            viewHolder.subtitle.setVisibility(View.GONE);
        }

        return this;
    }

    @Override public ListHeaderBlockCreator themeBlockView() {
        // Theming is left entirely to the parent; the override only narrows the return type for
        // chained calls.
        super.themeBlockView();

        return this;
    }

    public static class ListHeaderBlockViewHolder extends BlockCreator.BlockViewHolder {
        TextView subtitle;

        public ListHeaderBlockViewHolder(ViewGroup parent) {
            super(parent);

            subtitle = parent.findViewById(R.id.listHeaderSubtitle);
        }

        /**
         * Tells the base holder which view id in the header layout is the title.
         */
        @Override protected int getBlockTitleId() {
            return R.id.listHeaderTitle;
        }
    }

}
