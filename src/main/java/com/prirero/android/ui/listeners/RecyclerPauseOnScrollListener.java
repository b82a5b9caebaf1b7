/*
 * Pauses the ImageLoader while a RecyclerView is dragged or settling, as chosen by two flags, and
 * resumes it when scrolling goes idle. The stopped flag records that this listener paused loading,
 * so a later state that does not pause resumes it. Every callback is then forwarded to the
 * optional external listener.
 */
package com.prirero.android.ui.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class RecyclerPauseOnScrollListener extends RecyclerView.OnScrollListener {

    private ImageLoader imageLoader;

    private final boolean pauseOnScroll;
    private final boolean pauseOnSettling;
  private final RecyclerView.OnScrollListener externalListener;

    /**
     * True only after this listener called pause and before it called resume.
     */
    private boolean stopped = false;


    /**
     * @param imageLoader     {@link com.nostra13.universalimageloader.core.ImageLoader} instance for controlling
     * @param pauseOnScroll   Whether {@link com.nostra13.universalimageloader.core.ImageLoader#pause() pause loading process}
     *                        while scrolling
     * @param pauseOnSettling Whether {@link com.nostra13.universalimageloader.core.ImageLoader#pause() pause loading process}
     *                        while flinging
     * @param externalListener Optional listener that also receives scroll callbacks
     */
    public RecyclerPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnSettling, RecyclerView.OnScrollListener externalListener) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnSettling = pauseOnSettling;
      this.externalListener = externalListener;
    }


    public static class FastScrollerState {
        public boolean isEventActionDown;
    }


    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {
        switch (newState) {
            // Idle always resumes, even when nothing was paused.
            case RecyclerView.SCROLL_STATE_IDLE:
                imageLoader.resume();
                stopped = false;
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnScroll) {
                    imageLoader.pause();
                    stopped = true;
                } else {
                    // With pauseOnScroll false and pauseOnSettling true, a fling pauses loading
                    // and a new drag before idle resumes it here.
                    if(stopped) {
                        imageLoader.resume();
                        stopped = false;
                    }
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnSettling) {
                    imageLoader.pause();
                    stopped = true;
                } else {
                    if(stopped) {
                        imageLoader.resume();
                        stopped = false;
                    }
                }
                break;
        }
      // Forwarding happens after the loader state has changed, and a null external listener is
      // allowed.
      if (externalListener != null) {
        externalListener.onScrollStateChanged(view, newState);
      }
    }

    /**
     * Scroll offsets do not affect loading; they are only forwarded.
     */
    @Override
  public void onScrolled(RecyclerView view, int dx, int dy) {
    if (externalListener != null) {
      externalListener.onScrolled(view, dx, dy);
    }
  }
}
