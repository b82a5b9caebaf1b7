// A stand-in for Toro's Playable listener types (im.ene.toro.exoplayer), which are not served.
package im.ene.toro.exoplayer;

import com.google.android.exoplayer2.Player;

public interface Playable {

    /** Player and video events of a Toro player helper. */
    interface EventListener extends Player.Listener {
    }

    /** An {@link EventListener} that ignores every event; override the ones needed. */
    class DefaultEventListener implements EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onRenderedFirstFrame() {
        }
    }
}
