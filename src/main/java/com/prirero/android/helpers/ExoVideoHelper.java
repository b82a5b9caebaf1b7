/*
 * Builds an ExoPlayer SimpleExoPlayer that starts playing one URL right away. It checks its
 * inputs, then creates an adaptive track selector and a data source factory whose user agent comes
 * from APPLICATION_NAME. Next it wraps the parsed URI in an extractor media source, prepares the
 * player, and sets the repeat mode and play-when-ready. The returned player belongs to the caller.
 */
package com.prirero.android.helpers;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.common.base.Preconditions;

public class ExoVideoHelper {
    /**
     * Public and not final, so a change here alters the user agent of every player built
     * afterwards.
     */
    public static String APPLICATION_NAME = "PrireRo";

    public static SimpleExoPlayer newSimpleInstance(@NonNull Context context, String videoUrl, @Player.RepeatMode int repeatMode) {
        Preconditions.checkNotNull(context, "Context is NULL!");
        // A null context or URL throws before any player is created.
        Preconditions.checkNotNull(videoUrl, "Video Url is NULL!");

        // Initialize bandwidth meter
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The adaptive factory lets the track selector switch between video tracks of different
        // quality.
        AdaptiveTrackSelection.Factory videoTrackSelection = new AdaptiveTrackSelection.Factory();

        // Initialize the player
        SimpleExoPlayer exoPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(videoTrackSelection));
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
            Util.getUserAgent(context, APPLICATION_NAME));
        // This is the MediaSource representing the media to be played.
        MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(videoUrl));
        // Prepare the player with the source.
        exoPlayer.prepare(videoSource);

        exoPlayer.setRepeatMode(repeatMode);
        // Playback begins once enough is buffered, with no separate play call.
        exoPlayer.setPlayWhenReady(true);

        return exoPlayer;
    }
}
