/*
 * Plays one video full screen in a frameless dialog, with a spinner shown until the first frame
 * and a pair of icons that switch the sound. The url travels in the arguments bundle built by
 * newInstance. onCreateView reads it and also binds the views and click handlers. A new player is
 * built in onStart and released in onStop, so each return to the foreground starts a fresh player.
 * The first rendered frame hides the spinner and mutes, so playback starts silent.
 */
package com.prirero.android.fragments.dialogs.feed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.common.base.Preconditions;
import com.prirero.android.R;
import com.prirero.android.helpers.ExoVideoHelper;

/**
 * Displays expanded video
 */

public class FeedExpandedVideoDialogFragment extends DialogFragment {

    public static final String ARGS_VIDEO_URL = "videoUrl";
    private String videoUrl;
    private ProgressBar progressBar;
    private PlayerView playerView;
    private ImageView volumeOn, volumeOff;
    private SimpleExoPlayer simpleExoPlayer;
    /**
     * Added to each new player in initVideoPlayer and removed in releaseVideoPlayer, so this one
     * instance serves every player the fragment builds.
     */
    private VideoListener videoListener = new VideoListener() {

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        }

        @Override
        public void onRenderedFirstFrame() {
            progressBar.setVisibility(View.GONE);
            mute();
        }
    };

    private void initListeners() {
        volumeOn.setOnClickListener(view -> mute());

        volumeOff.setOnClickListener(view -> unMute());
    }

    private void initVideoPlayer() {
        // Reads videoUrl, so onCreateView must have run first, which the fragment lifecycle
        // ensures before onStart.
        simpleExoPlayer = ExoVideoHelper.newSimpleInstance(getContext(), videoUrl, 1);
        simpleExoPlayer.addVideoListener(videoListener);
        playerView.setPlayer(simpleExoPlayer);
    }

    /**
     * A visible volumeOff icon means the sound is off, and tapping it calls unMute. The null check
     * lets the icons switch even when no player exists.
     */
    private void mute() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setVolume(0f);
        }
        volumeOn.setVisibility(View.GONE);
        volumeOff.setVisibility(View.VISIBLE);
    }

    /**
     * A null url fails here with a NullPointerException rather than later, when the player is
     * built.
     */
    public static FeedExpandedVideoDialogFragment newInstance(@NonNull String videoUrl) {
        Preconditions.checkNotNull(videoUrl, "Video url is NULL!");

        FeedExpandedVideoDialogFragment fragment = new FeedExpandedVideoDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_VIDEO_URL, videoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    private void unMute() {
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setVolume(1f);
        }
        volumeOn.setVisibility(View.VISIBLE);
        volumeOff.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_PrireRo_Fullscreen);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Stretches the window to the full screen width and height, to go with the no-frame
        // full-screen style set in onCreate.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_feed_video_fullscreen, container, true);
        progressBar = view.findViewById(R.id.progressBar);
        videoUrl = getArguments().getString(ARGS_VIDEO_URL);
        playerView = view.findViewById(R.id.pvFullScreen);
        volumeOn = view.findViewById(R.id.volumeOn);
        volumeOff = view.findViewById(R.id.volumeOff);
        initListeners();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        initVideoPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseVideoPlayer();
    }

    public void releaseVideoPlayer() {
        // Takes off the listener added in initVideoPlayer and then frees the player. onStart
        // builds a replacement.
        simpleExoPlayer.removeVideoListener(videoListener);
        simpleExoPlayer.release();
    }

}
