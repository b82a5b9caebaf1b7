/*
 * Shows a media document as a title and a clickable play icon that starts the fragment's player.
 * The icon's image reports the media state through the display methods, while the progress bar
 * overrides swap the bar and icon so only one of the two is visible.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.MediaNavFragment;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.MediaNavDoc;

/**
 * View implementation of {@link com.prirero.android.fragments.MediaNavFragment}.
 */
public class MediaFragmentView extends NavFragmentView<MediaNavDoc, MediaNavFragment> {

    protected final MediaViewHolder mediaViewHolder;

    public MediaFragmentView(MediaNavFragment mediaNavFragment, MediaNavDoc pendingDoc, ViewGroup hostView) {
        super(mediaNavFragment, pendingDoc, hostView);

        // Assigned before themeViews, which reads the title view from this holder.
        mediaViewHolder = new MediaViewHolder(hostView);

        themeViews();
    }

    /**
     * Each display method swaps only the icon's image; its visibility is handled by the progress
     * bar overrides.
     */
    public void displayFileNotReachableIcon() {
        mediaViewHolder.playIcon.setImageResource(R.drawable.media_state_not_found);
    }

    public void displayInitialStateIcon() {
        /* Media on a node address gets the streaming icon, anything else the initial one */
        if (NetworkHelper.isNodeAddress(getNavDoc().getMediaUrl())) {
            mediaViewHolder.playIcon.setImageResource(R.drawable.media_state_streaming);
        } else {
            mediaViewHolder.playIcon.setImageResource(R.drawable.media_state_initial);
        }
    }

    public void displayNoNetworkIcon() {
        mediaViewHolder.playIcon.setImageResource(R.drawable.media_state_no_network);
    }

    @Override
    public void hideProgressBar() {
        super.hideProgressBar();
        mediaViewHolder.playIcon.setVisibility(View.VISIBLE); // Show the "play" icon
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
    }

    /**
     * Resets the icon to its initial-state image, overwriting any not-reachable or no-network
     * image shown before.
     */
    @Override
    public void setupViews() {

        /* Show the initial state icon */
        displayInitialStateIcon();

        /* OnClick on the play icon, start playing mechanism */
        mediaViewHolder.playIcon.setOnClickListener(v -> getNavFragment().startPlayer());

        mediaViewHolder.mediaTitle.setText(getNavDoc().getMediaTitle());
    }

    @Override
    public void showProgressBar() {
        super.showProgressBar();
        mediaViewHolder.playIcon.setVisibility(View.GONE); // Hide the "play" icon
    }

    @Override
    protected void themeViews() {

        super.themeViews();
        JsonNode navDirectives = getNavThemeDirectives();

        /* Theme views */
        Themer.themeBackgroundView("view", getView(), navDirectives);
        Themer.themeTextView("title", mediaViewHolder.mediaTitle, navDirectives);
    }

    @Override
    public MediaViewHolder getViewHolder() {
        return mediaViewHolder;
    }

    class MediaViewHolder extends NavFragmentViewHolder {

        private ImageView playIcon;
        private final TextView mediaTitle;

        /**
         * Binds the play icon and title views from the host layout by id.
         */
        public MediaViewHolder(ViewGroup hostView) {
            super(hostView);

            playIcon = hostView.findViewById(R.id.icon_play);
            mediaTitle = hostView.findViewById(R.id.media_title);
        }

        /**
         * Narrows the holder's view to ViewGroup, matching the ViewGroup it is constructed from.
         */
        @Override
        public ViewGroup getView() {
            return (ViewGroup) view;
        }
    }
}
