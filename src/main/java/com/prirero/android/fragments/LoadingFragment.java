/*
 * Shows a loading screen for a download reported through UrlCacher's LoadingStatusReceiver
 * callbacks. It removes itself when loading completes or back is pressed. The indeterminate flag
 * and optional title are stored in the arguments bundle and read back on demand. Progress
 * callbacks may arrive off the UI thread, so they are reposted to it and dropped once the fragment
 * is detached.
 */
package com.prirero.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.UiThread;

import com.prirero.android.NavFragmentType;
import com.prirero.android.R;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.LoadingFragmentView;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoadingFragment extends NavFragment<NavDoc, LoadingFragmentView>
        implements UrlCacher.LoadingStatusReceiver {

    /**
     * Shared flag handed over by the downloader. It stays null until setCancellationTracker is
     * called, so requestDownloadingCancellation must come after that call.
     */
    private AtomicBoolean cancellationTracker;

    public static LoadingFragment newInstance(final boolean indeterminate) {
        return newInstance(indeterminate, null);
    }

    public static LoadingFragment newInstance(final boolean indeterminate, final String loadingTitle) {
        final LoadingFragment loadingFragment = new LoadingFragment();
        final Bundle arguments = new Bundle();
        arguments.putBoolean("indeterminate", indeterminate);
        arguments.putString("loading_title", loadingTitle);
        loadingFragment.setArguments(arguments);
        return loadingFragment;
    }

    public String getLoadingTitle() {
        return getArguments().getString("loading_title");
    }

    /**
     * Builds a fresh LoadingNavDoc on each call, and onCreateView passes one to the view.
     */
    @Override
    public NavDoc getNavDoc() {
        return new LoadingNavDoc();
    }

    public boolean isIndeterminate() {
        return getArguments().getBoolean("indeterminate");
    }

    @Override
    protected void onReloadTriggered() {}

    @Override
    public boolean onBackPressed() {
        removeSelf();

        return true;
    }

    /**
     * Skips updates for indeterminate loaders and after detachment. The view check inside the
     * runnable covers the view going away before the runnable runs. Example: 512 of 2048 bytes
     * gives 512 * 100 / 2048 = 25 percent. A totalSize of 0 makes the float division Infinity or
     * NaN, which the int cast turns into Integer.MAX_VALUE or 0.
     */
    @Override
    public void onBytesLoaded(int bytesCopied, int totalSize) {
        Activity activity = getActivity();
        if (!isIndeterminate() && activity != null) { // We might be detached by the time this gets called.
            activity.runOnUiThread(() -> {
                if (view != null) {
                    view.setTextProgress(bytesCopied, totalSize);
                    view.setProgress((int) (bytesCopied * 100f / totalSize));
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final ViewGroup viewGroup = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_loading);
        view = new LoadingFragmentView(this, getNavDoc(), viewGroup);
        view.setupViews();
        return viewGroup;
    }

    /**
     * Returns whether the fragment was added at call time. The removal is handed to
     * AppHelper.onActivityVisible, whose callback ignores the fragment manager it receives and
     * calls removeSelf.
     */
    @Override
    public boolean onLoadingComplete() {
        boolean isAdded = isAdded();
        AppHelper.INSTANCE.onActivityVisible(fragmentManager -> removeSelf());
        return isAdded;
    }

    /**
     * commitNow runs the fade-out removal synchronously. The method does nothing when there is no
     * activity.
     */
    @UiThread
    public void removeSelf() {
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .remove(this)
                    .commitNow();
        }
    }

    public void requestDownloadingCancellation() {
        cancellationTracker.set(true);
    }

    @Override
    public void setCancellationTracker(AtomicBoolean cancellationTracker) {
        this.cancellationTracker = cancellationTracker;
    }

    private static class LoadingNavDoc extends NavDoc {

        private static final long serialVersionUID = 2639269733428217284L;

        @Override
        public NavFragmentType getNavType() {
            return NavFragmentType.LoadingNav;
        }
    }
}
