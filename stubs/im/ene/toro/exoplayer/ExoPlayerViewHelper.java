// A stand-in for Toro's ExoPlayerViewHelper (im.ene.toro.exoplayer), which is not served: it binds
// one ExoPlayer, playing one media URI, to a ToroPlayer's PlayerView.
package im.ene.toro.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayerViewHelper {
    private static final String USER_AGENT_NAME = "Toro";

    private final ToroPlayer player;
    private final Uri mediaUri;
    private final CopyOnWriteArrayList<Playable.EventListener> listeners = new CopyOnWriteArrayList<>();
    private SimpleExoPlayer exoPlayer;
    private PlaybackInfo latestPlaybackInfo = new PlaybackInfo();
    private float volume = 1f;

    public ExoPlayerViewHelper(@NonNull ToroPlayer player, @NonNull Uri mediaUri) {
        this.player = player;
        this.mediaUri = mediaUri;
    }

    /**
     * Makes and prepares the ExoPlayer on first call, moves it to {@code playbackInfo} when that
     * holds a position, and shows it in the player's view.
     */
    public void initialize(@NonNull Container container, @NonNull PlaybackInfo playbackInfo) {
        latestPlaybackInfo = playbackInfo;
        if (exoPlayer == null) {
            Context context = container.getContext();
            exoPlayer = new SimpleExoPlayer.Builder(context).build();
            for (Playable.EventListener listener : listeners) {
                exoPlayer.addListener(listener);
            }
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                    Util.getUserAgent(context, USER_AGENT_NAME));
            exoPlayer.setMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(mediaUri)));
            exoPlayer.prepare();
        }
        if (playbackInfo.getResumeWindow() != C.INDEX_UNSET) {
            long position = playbackInfo.getResumePosition() == C.TIME_UNSET
                    ? 0 : playbackInfo.getResumePosition();
            exoPlayer.seekTo(playbackInfo.getResumeWindow(), position);
        }
        exoPlayer.setVolume(volume);
        playerView().setPlayer(exoPlayer);
    }

    public void play() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    /** True while the player is set to play, even if it is still buffering. */
    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (exoPlayer != null) {
            exoPlayer.setVolume(volume);
        }
    }

    public float getVolume() {
        return volume;
    }

    /** Where the player is now, or where it was when it was last released. */
    @NonNull
    public PlaybackInfo getLatestPlaybackInfo() {
        if (exoPlayer != null) {
            latestPlaybackInfo = new PlaybackInfo(exoPlayer.getCurrentWindowIndex(),
                    Math.max(0, exoPlayer.getCurrentPosition()));
        }
        return latestPlaybackInfo;
    }

    public void addEventListener(@NonNull Playable.EventListener listener) {
        if (listeners.addIfAbsent(listener) && exoPlayer != null) {
            exoPlayer.addListener(listener);
        }
    }

    public void removeEventListener(Playable.EventListener listener) {
        if (listeners.remove(listener) && exoPlayer != null) {
            exoPlayer.removeListener(listener);
        }
    }

    /** Keeps the position, detaches the player from the view and frees it. */
    public void release() {
        if (exoPlayer == null) {
            return;
        }
        getLatestPlaybackInfo();
        PlayerView view = playerView();
        if (view.getPlayer() == exoPlayer) {
            view.setPlayer(null);
        }
        exoPlayer.release();
        exoPlayer = null;
    }

    /** The player's view, which must be a PlayerView. */
    private PlayerView playerView() {
        View view = player.getPlayerView();
        return (PlayerView) view;
    }
}
