/*
 * Wraps a VideoView for the media player fragment. It chooses how to set the video source, shows a
 * loading spinner until the video is prepared, and attaches an optional MediaController. NODE
 * sources get the active event's auth headers through a reflective call to the two-argument
 * setVideoURI. LOCAL and ANOTHER sources use the public one-argument form. The prepared callback
 * records that a video has loaded, which isManuallyPaused relies on, and the fragment calls the
 * remaining methods to pause, resume, seek and handle back.
 */
package com.prirero.android.ui.views;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.MediaNavFragment;
import com.prirero.android.fragments.MediaPlayerFragment;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.utils.PrireRoLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class PlayFragmentView {
    private static final String TAG = MediaNavFragment.class.getSimpleName();
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    /**
     * Set to true only by the prepared listener and never set back in this class, so it marks that
     * a video has loaded at least once.
     */
    private boolean videoLoaded = false;
    private final PlayerViewHolder viewHolder;
	private MediaPlayerFragment mediaPlayerFragment;

	public PlayFragmentView(MediaPlayerFragment mediaPlayerFragment, ViewGroup mainView){
		this.mediaPlayerFragment = mediaPlayerFragment;
		viewHolder = new PlayerViewHolder(mainView);
	}

	@SuppressWarnings("unchecked")
    private void setVideoUri(VideoView videoView, Uri url, Map headers) {
	    final Method method;
        try {
            // getMethod finds only public methods. The two-argument setVideoURI that takes a
            // header map is looked up at run time and invoked reflectively.
            method = videoView.getClass().getMethod("setVideoURI", Uri.class, Map.class);
        } catch (NoSuchMethodException e) {
            PrireRoLog.e(TAG, "Unable to get method for setting header for video player", e);
            // When the method is missing, no source is set and the failure is only logged.
            return;
        }
        try {
            method.invoke(videoView, url, headers);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            PrireRoLog.e(TAG, "Unable to start video playing. url: " + url, e);
        }
    }

    private void stopVideoPlaybackEventually() {
        // Stops playback only if the video is playing; a paused or unprepared video is left as it
        // is.
        if (viewHolder != null && viewHolder.videoView.isPlaying()) viewHolder.videoView.stopPlayback();
    }

    public void addVideoViewControllers() {
        addVideoViewControllers(mediaPlayerFragment.getActivity());
    }

    public boolean backPressed() {
        stopVideoPlaybackEventually();

        // Always returns false after stopping playback.
        return false;
    }

    public int getCurrentPosition() {
        return viewHolder.videoView.getCurrentPosition();
    }

    public View getView(){
        return viewHolder.getView();
    }

    public void hideSpinner(){
        viewHolder.loadingSpinner.setVisibility(View.GONE);
    }

    public boolean isManuallyPaused() {
        // True once a video has been prepared and is not currently playing. Before preparation it
        // is false, even though nothing is playing.
        return videoLoaded && !viewHolder.videoView.isPlaying();
    }

    public void pausePlaying() {
        viewHolder.videoView.pause();
    }

    public void playUrl(final Uri url, final MediaPlayerFragment.FileLocation fileLocation) {
        // NODE sources need the server auth headers, and only the reflective call here can pass
        // them. LOCAL and ANOTHER sources load without headers.
        switch (fileLocation){
            case NODE:
                final Map<String, String> authHeader = NetworkHelper.getServerAuthHeaders(mApp.getActiveEvent());
                setVideoUri(viewHolder.videoView, url, authHeader);
                break;
            case LOCAL:
            case ANOTHER:
                viewHolder.videoView.setVideoURI(url);
                break;
        }
        // The spinner stays visible until the prepared listener hides it.
        showSpinner();

        viewHolder.videoView.setOnPreparedListener(player -> {
            videoLoaded = true;
            hideSpinner();

            if (viewHolder.mediaController != null) viewHolder.mediaController.show();
        });

        viewHolder.videoView.setOnErrorListener((player, what, extra) -> {
            PrireRoLog.e(TAG, "Unable to play video: what: " + what + ", extra: " + extra + ", url: " + url);
            // After logging, returning false leaves the error to the VideoView's default handling.
            return false;
        });
        viewHolder.videoView.setOnCompletionListener(player -> {
            // Shows the controls again when playback ends, so they are visible at the end.
            if (viewHolder.mediaController != null) viewHolder.mediaController.show();
        });

        // start is called right after the source is set; the VideoView begins playing once the
        // video is prepared.
        viewHolder.videoView.start();
    }

    public void reStartPlaying() {
        viewHolder.videoView.start();
    }

    @SuppressWarnings("unused")
    public void removeControllerFromView() {
        viewHolder.videoView.setMediaController(null);
        // A null anchor detaches the controller from the video view.
        if (viewHolder.mediaController != null) viewHolder.mediaController.setAnchorView(null);
    }

    public void setCurrentPosition(final int currentPosition) {
        viewHolder.videoView.seekTo(currentPosition);
    }

    public void showSpinner(){
        viewHolder.loadingSpinner.setVisibility(View.VISIBLE);
    }

    public class PlayerViewHolder extends CoreFragmentView.FragmentViewHolder{

        private MediaController mediaController;
        private final VideoView videoView;
        protected final View loadingSpinner;

        public PlayerViewHolder(ViewGroup mainView){
            super(mainView);
            this.videoView = mainView.findViewById(R.id.videoView);
            loadingSpinner = mainView.findViewById(R.id.loading_progressBar);
        }

        public void initMediaController(MediaController mediaController) {
            // Writes through the outer class's holder, which is this same holder once construction
            // finishes. It then anchors the controller to the video and attaches it.
            PlayFragmentView.this.viewHolder.mediaController = mediaController;
            PlayFragmentView.this.viewHolder.mediaController.setAnchorView(PlayFragmentView.this.viewHolder.videoView);
            PlayFragmentView.this.viewHolder.videoView.setMediaController(PlayFragmentView.this.viewHolder.mediaController);
        }
    }

    public void addVideoViewControllers(Context context) {
        // Each call builds a new MediaController and replaces the previous one.
        viewHolder.initMediaController(new MediaController(context));
    }
}
