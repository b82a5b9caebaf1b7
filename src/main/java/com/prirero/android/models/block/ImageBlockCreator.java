/*
 * Displays an image block. setupBlockView sets the content description and starts loading the
 * rendered image URI, and themeBlockView applies the block's directives to the image view.
 */
package com.prirero.android.models.block;

import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;

public class ImageBlockCreator extends OldBlockCreator<ImageContent, ImageBlockCreator.ImageBlockViewHolder> {

    @Override
    public ImageBlockCreator setupBlockView() {
        super.setupBlockView();

        viewHolder.imageView.setContentDescription(optionalRender(getBlockContent().getContentDescription()));

        ImageLoader imageLoader = getImageLoader();

        // only load the image if it is not already loading for this view
        String currentUri = imageLoader.getLoadingUriForView(viewHolder.imageView);
        String newIamgeUri = optionalRender(getBlockContent().getImageUri());
        // Skips empty URIs and URIs the loader is already fetching for this view, so repeated
        // setup calls do not restart the same load.
        if (!Strings.isNullOrEmpty(newIamgeUri) && !newIamgeUri.equals(currentUri)) {
            imageLoader.displayImage(newIamgeUri, viewHolder.imageView, noCacheOptions);
        }

        return this;
    }

    @Override
    public ImageBlockCreator themeBlockView() {
        super.themeBlockView();

        JsonNode blockColors = getBlockDirectives();

        // Themes the image view from the block directives under the "image_view" key.
        Themer.themeImageView("image_view", viewHolder.imageView, blockColors);

        return this;
    }

    public static class ImageBlockViewHolder extends BlockCreator.BlockViewHolder {

        final RoundedImageView imageView;

        public ImageBlockViewHolder(final ViewGroup itemView) {
            super(itemView);

            // The layout must give R.id.block_image to a RoundedImageView, or this cast fails when
            // the holder is built.
            imageView = (RoundedImageView) itemView.findViewById(R.id.block_image);
        }
    }

}
