// A stand-in for Toro's ToroPlayer (im.ene.toro), which is not served: a list item that holds a
// video player, driven by its Container.
package im.ene.toro;

import android.view.View;

import androidx.annotation.NonNull;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public interface ToroPlayer {

    /** The view that shows the video; its visibility decides whether the item may play. */
    @NonNull
    View getPlayerView();

    /** Where playback is now, kept by the Container when the item leaves the screen. */
    @NonNull
    PlaybackInfo getCurrentPlaybackInfo();

    /** Prepares the player, resuming from {@code playbackInfo}. */
    void initialize(@NonNull Container container, @NonNull PlaybackInfo playbackInfo);

    void play();

    void pause();

    boolean isPlaying();

    /** Frees the player; {@link #initialize} must run again before the next play. */
    void release();

    /** Whether the item is in a state to play now, for example visible enough. */
    boolean wantsToPlay();

    /** The item's place in the list; the Container plays the lowest one that wants to play. */
    int getPlayerOrder();
}
