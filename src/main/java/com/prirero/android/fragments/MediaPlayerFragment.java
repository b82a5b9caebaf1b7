/*
 * Plays a video full screen from the URL, caching flag and optional close events stored in its
 * arguments. onCreateView builds the PlayFragmentView and starts choosing a source. With caching
 * on it plays UrlCacher's file. A node address is streamed directly. Other URLs are streamed, or
 * downloaded to a temporary file first when they point to a local IP address. onStart and onStop
 * register and unregister back handling, and switch between full screen in landscape and normal
 * bars otherwise. onPause and onResume save and restore the playback position. Teardown notifies
 * the target fragment, deletes any temporary download and runs the CLOSE events.
 */
package com.prirero.android.fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.NavEvent;
import com.prirero.android.ui.views.PlayFragmentView;
import com.prirero.android.utils.RenderValues;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayerFragment extends Fragment implements PrireRoActivity.BackPressedListener {

    /**
     * Passed to the target fragment's onActivityResult from onDestroyView, and matched by
     * MediaNavFragment.
     */
    public static final int MEDIA_PLAYER_FRAGMENT_DESTROYED_RESULT_CODE = 66;
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    /**
     * Saved in onPause and sought back to in onResume.
     */
    private int currentVideoPosition;
    /**
     * File being played from the device. isTemporalFileCreated marks it as downloaded here, and
     * onDestroy deletes only such files, so cached files from UrlCacher are kept.
     */
    private File localVideoFile;
    private boolean isTemporalFileCreated;
    private PlayFragmentView playFragmentView;
    /**
     * Listener currently attached to the main toolbar in landscape to keep the action bar hidden.
     */
    private ViewTreeObserver.OnGlobalLayoutListener hideMainToolbarListener;
    private boolean wasManuallyPaused;
    private View mainToolbarView;

    /**
     * Tells playUrl where the URI points: NODE for node addresses, LOCAL for files on the device,
     * ANOTHER for remote URLs streamed directly.
     */
    public enum FileLocation {
        NODE,
        LOCAL,
        ANOTHER;
    }

    public static MediaPlayerFragment newInstance(final String videoUrl) {
        return newInstance(videoUrl, null);
    }

    public static MediaPlayerFragment newInstance(final String videoUrl,
            final ArrayList<NavEvent> onPlayerClosedEvents) {
        return newInstance(videoUrl, false, onPlayerClosedEvents);
    }

    /**
     * The shorter overloads pass false for caching. Close events are stored only when non-null, so
     * getOnCloseEvents reads null otherwise.
     */
    public static MediaPlayerFragment newInstance(final String videoUrl, final boolean cache,
            final ArrayList<NavEvent> onPlayerClosedEvents) {
        final Bundle args = new Bundle();
        args.putString("video_url", videoUrl);
        args.putBoolean("cache", cache);
        if (onPlayerClosedEvents != null) {
            args.putSerializable("on_player_closed_events", onPlayerClosedEvents);
        }

        final MediaPlayerFragment fragment = new MediaPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void addHideMainToolbarListener() {
        if (mainToolbarView != null) {
            // Runs on every global layout of the main toolbar, hiding the action bar whenever the
            // toolbar is visible, so it stays hidden across layout passes in landscape.
            hideMainToolbarListener = () -> {
                // Hide the action bar while the main toolbar is visible
                if (mainToolbarView.getVisibility() == View.VISIBLE) {
                    if (getActionBar() != null) {
                        getActionBar().hide();
                    }
                }
            };
            mainToolbarView.getViewTreeObserver().addOnGlobalLayoutListener(hideMainToolbarListener);
        }
    }

    @Nullable
    private ActionBar getActionBar() {
        if (getActivity() != null) {
            return ((PrireRoActivity) getActivity()).getSupportActionBar();
        }
        return null;
    }

    /**
     * Needs an attached activity. The window flag plus immersive sticky hides the status and
     * navigation bars, which reappear only briefly on a swipe. The layout flags keep content laid
     * out as if the bars were absent.
     */
    private void hideSystemUi() {
        //Enable Fullscreen mode
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Landscape goes full screen with the action bar hidden. Every other orientation restores the
     * system bars and the action bar.
     */
    private void manageScreenConfiguration(final Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            addHideMainToolbarListener();
            hideSystemUi();
        } else {
            removeHideMainToolbarListener();
            showSystemUi();
        }
    }

    private void registerBackPressedListener() {
        if (getActivity() != null) {
            ((PrireRoActivity) getActivity()).registerBackPressedListener(this);
        }
    }

    /**
     * Shows the action bar even when no listener was attached, so it also serves as the reset for
     * portrait and onStop.
     */
    private void removeHideMainToolbarListener() {
        if (hideMainToolbarListener != null && mainToolbarView != null) {
            mainToolbarView.getViewTreeObserver().removeOnGlobalLayoutListener(hideMainToolbarListener);
        }
        if (getActionBar() != null) {
            getActionBar().show();
        }
    }

    /**
     * SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every flag set in hideSystemUi.
     */
    private void showSystemUi() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    private void unregisterBackPressedListener() {
        if (getActivity() != null) {
            ((PrireRoActivity) getActivity()).removeBackPressedListener(this);
        }
    }

    /**
     * Reads the events stored by newInstance, null when none were given, and passes them through
     * CollectionHelper.removeNulls.
     */
    protected List<NavEvent> getOnCloseEvents() {
        @SuppressWarnings("unchecked")
        final ArrayList<NavEvent> events = (ArrayList<NavEvent>) getArguments().getSerializable("on_player_closed_events");
        return CollectionHelper.removeNulls(events);
    }

    protected String getVideoUrl() {
        return getArguments().getString("video_url");
    }

    /**
     * Picks the source in this order. With caching, UrlCacher's file is fetched and validated in
     * the background. Node addresses play directly. Otherwise a background check asks whether the
     * URI is a local IP address: false streams it as ANOTHER, and true downloads it into the cache
     * directory, validates it and plays it as LOCAL. Failures report code 1381 on the cached path
     * and 1380 on the download path.
     */
    @SuppressLint("StaticFieldLeak")
    protected void loadVideoFile() {
        final String videoUrlString = getVideoUrl();
        final Uri videoUri = Uri.parse(videoUrlString);
        if (shouldCache()) {
            new SimpleTask() {
                @Override
                protected void doInBackground() throws Exception {
                    localVideoFile = UrlCacher.getCachedFile(videoUrlString);
                    FileHelper.validate(localVideoFile);
                }

                @Override
                protected void onError(Throwable t) {
                    super.onError(t);
                    playFragmentView.hideSpinner();
                    ErrorUiNotifier.showDialog(1381, "general.operation_failed");
                }

                @Override
                protected void onSuccess() {
                    playFragmentView.hideSpinner();
                    playFragmentView.playUrl(Uri.fromFile(localVideoFile), FileLocation.LOCAL);
                }
            }.execute();
        } else if (NetworkHelper.isNodeAddress(videoUrlString)) {
            playFragmentView.playUrl(videoUri, FileLocation.NODE);
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) throws Exception {
                    return NetworkHelper.isLocalIpAddress(videoUri);
                }

                @Override
                protected void onSuccess(Boolean shouldDownload) {
                    if (!shouldDownload) {
                        playFragmentView.playUrl(videoUri, FileLocation.ANOTHER);
                    } else {
                        new SimpleTask() {
                            @Override
                            protected void doInBackground() throws Exception {
                                UrlLoader urlLoader = new UrlLoader(videoUrlString);
                                InputStream inputStream = urlLoader.getInputStream();
                                // The downloaded file is named after the URL's last path segment,
                                // and the temporary flag is set only after validation passes.
                                String fileName = videoUri.getLastPathSegment();
                                localVideoFile = FileHelper.createCacheDirFile(inputStream, fileName, getActivity());
                                FileHelper.validate(localVideoFile);
                                isTemporalFileCreated = true;
                            }

                            @Override
                            protected void onError(Throwable t) {
                                super.onError(t);
                                playFragmentView.hideSpinner();
                                ErrorUiNotifier.showDialog(1380, "general.operation_failed");
                            }

                            @Override
                            protected void onPreExecute() {
                                playFragmentView.showSpinner();
                            }

                            @Override
                            protected void onSuccess() {
                                playFragmentView.hideSpinner();
                                playFragmentView.playUrl(Uri.fromFile(localVideoFile), FileLocation.LOCAL);
                            }
                        }.execute();
                    }
                }
            }.execute();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (playFragmentView != null) {
            playFragmentView.backPressed();
        }
        return false; // Let the activity handle the back press as well.
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        manageScreenConfiguration(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps fields such as the saved position and local file across
        // activity recreation.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_media_player, null);
        playFragmentView = new PlayFragmentView(this, viewGroup);
        // The main toolbar is looked up here, before onStart's manageScreenConfiguration needs it.
        // Loading starts as soon as the view exists.
        mainToolbarView = getActivity().findViewById(R.id.main_toolbar);
        loadVideoFile();
        return viewGroup;
    }

    /**
     * Deletes only a file this fragment downloaded, then runs the close events with an empty
     * RenderValues.
     */
    @Override
    public void onDestroy() {
        if (isTemporalFileCreated && localVideoFile != null) {
            localVideoFile.delete();
        }
        final RenderValues values = new RenderValues();
        NavEventsUtils.runEvents(getOnCloseEvents(), NavEvent.NavEventType.CLOSE, values, getActivity());
        super.onDestroy();
    }

    /**
     * Requires a target fragment set through setTargetFragment. It is called directly with the
     * destroyed result code, which MediaNavFragment uses to stop auto-starting the player.
     */
    @Override
    public void onDestroyView() {
        getTargetFragment().onActivityResult(getTargetRequestCode(), MEDIA_PLAYER_FRAGMENT_DESTROYED_RESULT_CODE, null);
        super.onDestroyView();
    }

    /**
     * Pausing first means the saved position matches where playback stopped. The manual-pause
     * state decides whether onResume restarts playback.
     */
    @Override
    public void onPause() {
        playFragmentView.pausePlaying();
        playFragmentView.removeControllerFromView();
        currentVideoPosition = playFragmentView.getCurrentPosition();
        wasManuallyPaused = playFragmentView.isManuallyPaused();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts only if the user had not paused it, and the saved position is applied
        // in both cases.
        if (!wasManuallyPaused) {
            playFragmentView.reStartPlaying();
        }
        playFragmentView.setCurrentPosition(currentVideoPosition);
    }

    /**
     * onStop undoes each step here: it unregisters the back listener, removes the toolbar listener
     * and restores the system bars.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerBackPressedListener();
        playFragmentView.addVideoViewControllers();
        manageScreenConfiguration(getResources().getConfiguration());
    }

    @Override
    public void onStop() {
        unregisterBackPressedListener();
        removeHideMainToolbarListener();
        showSystemUi();
        super.onStop();
    }

    protected boolean shouldCache() {
        return getArguments().getBoolean("cache");
    }
}
