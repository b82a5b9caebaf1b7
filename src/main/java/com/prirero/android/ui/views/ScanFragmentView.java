package com.prirero.android.ui.views;

import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.prirero.android.R;
import com.prirero.android.camera.ui.CameraPreview;
import com.prirero.android.fragments.ScanNavFragment;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.navdoc.WebViewNavDoc;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * View of {@link ScanNavFragment}: the camera picture with a crosshair to aim at a code, and the
 * nav's page below it (the activation scan has no page). Frames are read one at a time: the
 * fragment re-arms the one-shot preview callback after each frame is decoded.
 * <p>
 * The crosshair is made of four corners ("top_left", "top_right", "bottom_left",
 * "bottom_right"), which the page can colour through "setcrosshaircolor".
 */
public class ScanFragmentView extends BaseWebViewFragmentView<ScanNavFragment> {

    @Nullable
    private CameraPreview cameraPreview;

    private final ScanViewHolder scanViewHolder;

    public ScanFragmentView(ScanNavFragment fragment, WebViewNavDoc navDoc, View view) {
        super(fragment, navDoc, view);
        scanViewHolder = new ScanViewHolder(view);
    }

    /**
     * Opens the camera into the preview area and starts reading frames; a camera already shown is
     * released first, so this also serves after an orientation change.
     */
    public void addCamera() {
        // Without a container no camera is opened and no frame is armed.
        if (scanViewHolder.cameraContainer == null) {
            return;
        }
        // Only one preview may hold the camera at a time.
        releaseCamera();

        cameraPreview = new CameraPreview(getFragment().getActivity(), null);
        // Index 0 puts the preview beneath the container's other children.
        scanViewHolder.cameraContainer.addView(cameraPreview, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        try {
            Camera camera = cameraPreview.open();
            // On failure the preview stays in the container with nothing armed; releaseCamera
            // removes it later.
            if (camera == null) {
                Timber.w("No camera could be opened for scanning");
                return;
            }
        } catch (Exception e) {
            Timber.e(e, "Unable to open the camera for scanning");
            return;
        }
        // Arms the first frame; the fragment re-arms every following one.
        getNavFragment().getReschedulePreviewHandler().sendEmptyMessage(ScanNavFragment.RUN_PREVIEW);
    }

    public void releaseCamera() {
        if (cameraPreview == null) {
            return;
        }
        // Preview is stopped before the camera is released.
        cameraPreview.stopPreview();
        cameraPreview.release();
        if (scanViewHolder.cameraContainer != null) {
            scanViewHolder.cameraContainer.removeView(cameraPreview);
        }
        // Null marks that no camera is held, so calling this again does nothing.
        cameraPreview = null;
    }

    public void setOneShotPreviewCallback(Camera.PreviewCallback previewCallback) {
        // Before addCamera or after releaseCamera the callback is dropped.
        if (cameraPreview != null) {
            cameraPreview.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void showCameraPreview(boolean show) {
        if (scanViewHolder.cameraContainer != null) {
            scanViewHolder.cameraContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The crosshair is shown in portrait only: in landscape the preview is too low for aiming
     * with it.
     */
    public void showOrHideCrosshair(int orientation) {
        if (scanViewHolder.crosshair != null) {
            // Any orientation other than landscape, undefined included, shows the crosshair.
            scanViewHolder.crosshair.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Colours the given crosshair corners: parts is one corner name, a collection of names, or
     * null for all corners. An unparsable colour leaves the corners as they are.
     */
    public void colorizeCameraCrosshairs(String color, Object parts) {
        final Integer parsedColor = ThemeHelper.getInstance().parseColor(color);
        if (parsedColor == null) {
            return;
        }

        final Collection<?> partNames;
        if (parts == null) {
            // Null means every corner found in the layout.
            partNames = scanViewHolder.corners.keySet();
        } else if (parts instanceof Collection) {
            partNames = (Collection<?>) parts;
        } else {
            // Any other value is taken by its text, e.g. a single name.
            partNames = Collections.singletonList(String.valueOf(parts));
        }

        for (Object part : partNames) {
            // Names that match no corner are skipped.
            final View corner = scanViewHolder.corners.get(String.valueOf(part));
            if (corner != null) {
                corner.setBackgroundColor(parsedColor);
            }
        }
    }

    public void displayNoCameraDialog() {
        // No dialog is shown once the fragment has lost its activity.
        if (getFragment().getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getFragment().getActivity())
                .setMessage(R.string.scan_no_camera)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public ScanViewHolder getViewHolder() {
        return scanViewHolder;
    }

    public static class ScanViewHolder extends WebViewHolder {
        @Nullable
        final ViewGroup cameraContainer;
        @Nullable
        final View crosshair;
        /**
         * Keeps the corners in the order they are put; corners missing from the layout are left
         * out, so "all corners" means those present.
         */
        final Map<String, View> corners = new LinkedHashMap<>();

        public ScanViewHolder(View view) {
            super(view);
            cameraContainer = view.findViewById(R.id.camera_container);
            crosshair = view.findViewById(R.id.crosshair);
            putCorner("top_left", view.findViewById(R.id.crosshair_top_left));
            putCorner("top_right", view.findViewById(R.id.crosshair_top_right));
            putCorner("bottom_left", view.findViewById(R.id.crosshair_bottom_left));
            putCorner("bottom_right", view.findViewById(R.id.crosshair_bottom_right));
        }

        private void putCorner(String name, @Nullable View corner) {
            if (corner != null) {
                corners.put(name, corner);
            }
        }
    }
}
