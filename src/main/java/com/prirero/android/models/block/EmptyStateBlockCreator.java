/*
 * Renders an empty-state block by filling in an optional image and title from EmptyStateContent,
 * and applies no theming of its own.
 */
package com.prirero.android.models.block;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirero.android.R;
import com.prirero.android.helpers.ImageHelper;

public class EmptyStateBlockCreator extends NewBlockCreator<EmptyStateContent, EmptyStateBlockCreator.EmptyStateBLockViewHolder> {

    @Override
    public EmptyStateBlockCreator setupBlockView() {
        super.setupBlockView();

        // Each part is set only when its text is non-empty, so a missing image URL or title leaves
        // that view as inflated.
        if (!TextUtils.isEmpty(getBlockContent().getImageUrl())) {
            final String imageUrl = getBlockContent().getImageUrl();
            getImageLoader().displayImage(imageUrl, viewHolder.emptyStateImage, noCacheOptions, ImageHelper.getHideOnFailImageListener());
        }
        if (!TextUtils.isEmpty(getBlockContent().getTitleText())) {
            viewHolder.titleView.setText(getBlockContent().getTitleText());
        }

        return this;
    }

    @Override
    public BlockCreator themeBlockView() {
        return this;
    }

    public static class EmptyStateBLockViewHolder extends BlockCreator.BlockViewHolder {

        private final ImageView emptyStateImage;

        public EmptyStateBLockViewHolder(ViewGroup itemView) {
            super(itemView);
            emptyStateImage = (ImageView) itemView.findViewById(R.id.emptyStateImage);
        }

        @Override
        protected int getBlockTitleId() {
            // Supplies the view id the base holder uses for its title, which setupBlockView fills
            // through titleView.
            return R.id.emptyStateText;
        }
    }

}
