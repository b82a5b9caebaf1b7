// A stand-in for Toro's Container (im.ene.toro.widget), which is not served: a RecyclerView that
// plays the first of its ToroPlayer items that wants to play, and pauses and frees the others.
package im.ene.toro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Container extends RecyclerView {
    private final Set<ToroPlayer> attachedPlayers = new LinkedHashSet<>();
    private final Set<ToroPlayer> initializedPlayers = new LinkedHashSet<>();
    private final Map<Integer, PlaybackInfo> playbackInfos = new HashMap<>();
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            dispatchUpdate();
        }
    };

    public Container(@NonNull Context context) {
        super(context);
    }

    public Container(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Container(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The last kept position of the item at {@code order}, or an empty one. */
    @NonNull
    public PlaybackInfo getPlaybackInfo(int order) {
        PlaybackInfo info = playbackInfos.get(order);
        return info != null ? info : new PlaybackInfo();
    }

    @Override
    public void onChildAttachedToWindow(@NonNull View child) {
        super.onChildAttachedToWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer) {
            attachedPlayers.add((ToroPlayer) holder);
            scheduleUpdate();
        }
    }

    @Override
    public void onChildDetachedFromWindow(@NonNull View child) {
        super.onChildDetachedFromWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer) {
            ToroPlayer player = (ToroPlayer) holder;
            attachedPlayers.remove(player);
            releasePlayer(player);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            scheduleUpdate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            scheduleUpdate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(updateRunnable);
        for (ToroPlayer player : new LinkedHashSet<>(initializedPlayers)) {
            releasePlayer(player);
        }
        super.onDetachedFromWindow();
    }

    private void scheduleUpdate() {
        removeCallbacks(updateRunnable);
        post(updateRunnable);
    }

    /** Plays the attached player with the lowest order that wants to play; pauses the rest. */
    void dispatchUpdate() {
        // The choice here is fixed to the lowest order; the library's Container hands it to a
        // PlayerSelector that setPlayerSelector can replace.
        ToroPlayer candidate = null;
        for (ToroPlayer player : attachedPlayers) {
            if (player.wantsToPlay()
                    && (candidate == null || player.getPlayerOrder() < candidate.getPlayerOrder())) {
                candidate = player;
            }
        }
        for (ToroPlayer player : attachedPlayers) {
            if (player != candidate && player.isPlaying()) {
                playbackInfos.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
                player.pause();
            }
        }
        if (candidate != null) {
            if (initializedPlayers.add(candidate)) {
                candidate.initialize(this, getPlaybackInfo(candidate.getPlayerOrder()));
            }
            if (!candidate.isPlaying()) {
                candidate.play();
            }
        }
    }

    private void releasePlayer(ToroPlayer player) {
        if (initializedPlayers.remove(player)) {
            playbackInfos.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
            player.pause();
            player.release();
        }
    }
}
