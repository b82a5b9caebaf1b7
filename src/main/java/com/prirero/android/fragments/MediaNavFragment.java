/*
 * Shows a media item and opens a full-screen MediaPlayerFragment for it, either automatically in
 * onStart or through startPlayer. Before opening, the media URL is checked on a background task:
 * HTTP and HTTPS URLs must answer 200, and file URLs must pass FileHelper validation. Any other
 * scheme is rejected. When the device is offline and the URL is a node address, a NoInternetDialog
 * is shown instead. The player is registered with this fragment as its target, so it can report
 * back that its view was destroyed, which stops later auto-starts.
 */
package com.prirero.android.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prirero.android.R;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.bottombar.BottomNavUtils;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.dialogs.NoInternetDialog;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.enums.UriScheme;
import com.prirero.android.models.navdoc.MediaNavDoc;
import com.prirero.android.ui.views.MediaFragmentView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;

/**
 * A media item.
 */
public class MediaNavFragment extends NavFragment<MediaNavDoc, MediaFragmentView>
        implements NoInternetDialog.NoInternetDialogListener {

    /**
     * Request code attached to the player through setTargetFragment and matched in
     * onActivityResult.
     */
    private static final int MEDIA_NAV_FRAGMENT_REQUEST_CODE = 22;
    protected MediaFragmentView mediaFragmentView;

    /**
     * Set once the player launched from here reports its view destroyed. From then on onStart no
     * longer auto-starts the player, so coming back to this screen does not reopen it.
     */
    private boolean mediaPlayerFragmentHasBeenDestroyed;

    private String getMediaUrl() {
        return getNavDoc().getMediaUrl();
    }

    private void startPlayerWhenAutoPlay() {
        if (getNavDoc().isAutoPlay() && !mediaPlayerFragmentHasBeenDestroyed) {
            startPlayer();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MEDIA_NAV_FRAGMENT_REQUEST_CODE &&
                resultCode == MediaPlayerFragment.MEDIA_PLAYER_FRAGMENT_DESTROYED_RESULT_CODE) {
            mediaPlayerFragmentHasBeenDestroyed = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_media_nav);
        mediaFragmentView = new MediaFragmentView(this, getNavDoc(), viewGroup);
        mediaFragmentView.setupViews();
        return mediaFragmentView.getView();
    }

    @Override
    public void onDismissDialog() {
        mediaFragmentView.displayNoNetworkIcon();
    }

    @Override
    protected void onReloadTriggered() {}

    /**
     * The autoplay check runs before super.onStart, on every start, including when popping the
     * back stack re-adds this fragment.
     */
    @Override
    public void onStart() {
        startPlayerWhenAutoPlay();
        super.onStart();
    }

    /**
     * Dismissing the dialog switches the view to the no-network icon. The progress bar shows
     * during the background check and is hidden on both outcomes.
     */
    @SuppressLint("StaticFieldLeak")
    public void startPlayer() {
        if (!NetworkHelper.isOnline() && NetworkHelper.isNodeAddress(getNavDoc().getMediaUrl())) {
            NoInternetDialog noInternetDialog = new NoInternetDialog();
            noInternetDialog.setNoInternetDialogListener(this);
            noInternetDialog.show(getFragmentManager(), "no_internet_dialog");
        } else {
            mediaFragmentView.showProgressBar();
            new SimpleTask() {
                @Override
                protected void doInBackground() throws Exception {
                    final String url = getMediaUrl();
                    final UriScheme scheme = UriScheme.fromUriString(url);
                    switch (scheme) {
                        case HTTP:
                        case HTTPS:
                            UrlLoader urlLoader = new UrlLoader(url);
                            // Any status other than 200, redirects included, rejects the URL.
                            int status = urlLoader.head();
                            if (status != HttpURLConnection.HTTP_OK) {
                                throw new IllegalStateException("Video file not found: status code: " + status);
                            }
                            break;
                        case FILE:
                            // The URL must be a file URI, or the File constructor refuses it
                            // before validation.
                            File file = new File(new URI(url));
                            FileHelper.validate(file);
                            break;
                        // Schemes other than HTTP, HTTPS and FILE end up here.
                        default:
                            throw new MalformedURLException("Unable to parse URI's scheme : " + url);
                    }
                }

                @Override
                protected void onError(Throwable t) {
                    super.onError(t);
                    mediaFragmentView.hideProgressBar();
                    mediaFragmentView.displayFileNotReachableIcon();
                }

                @Override
                protected void onSuccess() {
                    mediaFragmentView.hideProgressBar();
                    mediaFragmentView.displayInitialStateIcon();
                    startPlayerFragment();
                }
            }.execute();
        }
    }

    /**
     * Can be overridden to show a different player fragment.
     */
    protected void startPlayerFragment() {
        // Returns early if the fragment is no longer attached by the time the background check
        // succeeds.
        if (getFragmentManager() == null) {
            return;
        }

        Fragment mediaPlayerFragment = MediaPlayerFragment.newInstance(getMediaUrl(),
                getNavDoc().shouldCache(), getNavDoc().getNavEventSpecs());
        mediaPlayerFragment.setTargetFragment(this, MEDIA_NAV_FRAGMENT_REQUEST_CODE);
        // Removing this fragment and adding the player in one back-stack transaction means back
        // reverses both: the player slides out and this fragment is re-added. The four animations
        // are enter, exit, pop-enter and pop-exit, in that order.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_bottom, R.anim.freeze,
                        R.anim.freeze, R.anim.slide_out_bottom)
                .remove(MediaNavFragment.this)
                .add(R.id.fullscreen_container, mediaPlayerFragment, "media_player")
                .addToBackStack("media_player")
                .commit();

        // Bottom navigation is told about the new fragment only when it is available.
        if (BottomNavUtils.isNavAvailable()) {
            BottomNavUtils.onFragmentAdded(getFragmentManager(), mediaPlayerFragment);
        }
    }
}
