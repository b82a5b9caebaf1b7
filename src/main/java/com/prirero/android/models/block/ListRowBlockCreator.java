/*
 * Fills one row of a list block, adding subtitle text, a right-hand image and a coloured side tag
 * to the base row view. setupBlockView writes the content. themeBlockView then styles these views
 * through Themer from the block directives and collapses an empty subtitle. A click on the row
 * runs its action strings through the parent OldBlockCreator.
 */
package com.prirero.android.models.block;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;

public class ListRowBlockCreator extends OldBlockCreator<ListRowBlockContent, ListRowBlockCreator.ListRowBlockViewHolder> {
    public static class ListRowBlockViewHolder extends BlockViewHolder {
        final TextView subtitleView;
        final ImageView rightImageView;
        final View colouredSideTagView;

        public ListRowBlockViewHolder(ViewGroup blockView) {
            super(blockView);
            subtitleView = (TextView) blockView.findViewById(R.id.block_subtitle);
            rightImageView = (ImageView) blockView.findViewById(R.id.block_right_image);
            colouredSideTagView = blockView.findViewById(R.id.coloured_side_tag);
        }
    }

    @Override
    public ListRowBlockCreator setupBlockView() {
        super.setupBlockView();

        viewHolder.subtitleView.setText(optionalRender(getBlockContent().getSubtitleText()));

        ImageLoader imageLoader = getImageLoader();

        // This is the URI the loader is already showing or loading in this view; skipping a
        // matching URI avoids fetching the same image again when a row is set up anew.
        String currentUri = imageLoader.getLoadingUriForView(viewHolder.rightImageView);
        String uri = optionalRender(getBlockContent().getRightImageUri());

        // A null or empty URI starts no load and leaves whatever image the view already holds.
        if (!Strings.isNullOrEmpty(uri) && !uri.equals(currentUri)) {
            imageLoader.displayImage(uri, viewHolder.rightImageView, noCacheOptions);
        }

        return this;
    }

    @Override
    public ListRowBlockCreator themeBlockView() {
        super.themeBlockView();

        JsonNode directives = getBlockDirectives();

        // Shown before theming, so a rebound row's subtitle returns unless the theme hides it.
        viewHolder.subtitleView.setVisibility(View.VISIBLE);
        Themer.themeTextView("subtitle", viewHolder.subtitleView, directives);
        Themer.themeImageView("right_image_view", viewHolder.rightImageView, directives);
        Themer.themeBackgroundView("side_tag_view", viewHolder.colouredSideTagView, directives);

        //Hide element if no text in it.
        if (Strings.isNullOrEmpty(viewHolder.subtitleView.getText().toString())) {
            viewHolder.subtitleView.setVisibility(View.GONE);
        }
        viewHolder.titleView.setGravity(Gravity.CENTER_VERTICAL);

        return this;
    }
}
