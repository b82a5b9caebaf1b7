package com.prirero.android.ui.views;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.prirero.android.R;
import com.prirero.android.camera.ui.CameraPreview;
import com.prirero.android.fragments.VrNavFragment;
import com.prirero.android.models.navdoc.WebViewNavDoc;

import timber.log.Timber;

/**
 * View of {@link VrNavFragment}: a full screen page drawn over the live camera picture. The page
 * is loaded as soon as the view is built; the camera is added once the permission is granted.
 */
public class VrFragmentView extends BaseWebViewFragmentView<VrNavFragment> {

    @Nullable
    private CameraPreview cameraPreview;
    /**
     * Null when the layout has no camera container; addCamera then opens no camera.
     */
    @Nullable
    private final ViewGroup cameraContainer;

    public VrFragmentView(VrNavFragment fragment, WebViewNavDoc navDoc, View view) {
        super(fragment, navDoc, view);
        cameraContainer = view.findViewById(R.id.camera_container);
        setupViews();
        // The page shows over the camera, so it must let the camera picture through.
        if (getWebView() != null) {
            getWebView().setBackgroundColor(0);
        }
        // The page is loaded only after the web view's background has been made transparent.
        loadJs();
    }

    /**
     * Opens the camera behind the page; a camera already shown is replaced.
     */
    public void addCamera() {
        if (cameraContainer == null) {
            return;
        }
        // Frees the camera held by an earlier preview before a new one is opened, so the container
        // holds one preview at most.
        releaseCamera();
        cameraPreview = new CameraPreview(getFragment().getActivity(), null);
        // The preview is in the container before it is opened; if opening fails, it stays there
        // until releaseCamera removes it.
        cameraContainer.addView(cameraPreview, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        try {
            Camera camera = cameraPreview.open();
            if (camera == null) {
                Timber.w("No camera could be opened for the VR nav");
            }
        } catch (Exception e) {
            Timber.e(e, "Unable to open the camera for the VR nav");
        }
    }

    /**
     * Stops and frees the camera and takes the preview off the screen. With no preview it does
     * nothing, so calling it twice is harmless.
     */
    public void releaseCamera() {
        if (cameraPreview == null) {
            return;
        }
        cameraPreview.stopPreview();
        cameraPreview.release();
        if (cameraContainer != null) {
            cameraContainer.removeView(cameraPreview);
        }
        // Cleared so that a second call, or a later addCamera, sees no camera to release.
        cameraPreview = null;
    }

    @Override
    protected void onLoadingStarted(String url) {
        getNavFragment().loadingStarted(url);
    }

    @Override
    protected void onLoadingFinished() {
        getNavFragment().loadingFinished();
    }
}
