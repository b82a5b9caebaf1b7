/*
 * Runs a camera screen as a fragment: it inflates the preview, crosshairs overlay and two button
 * bars, then forwards every button press and lifecycle callback to a CameraPresenter built in
 * onCreateView. The presenter steers the screen back through the public methods here, which toggle
 * visibility, enable buttons, apply the theme and wrap CameraPreview calls such as open, switch,
 * flash, capture and release. initUi has to run before initListeners and before the presenter is
 * built, because both use the views it looks up. Captured picture bytes reach the presenter
 * through PhotoCallback, and the shutter moment fires a PhotoTaken navigation event.
 */
package com.prirero.android.camera;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.jakewharton.rxbinding2.view.RxView;
import com.prirero.android.R;
import com.prirero.android.camera.ui.CameraPreview;
import com.prirero.android.camera.ui.PaxCrosshairsView;
import com.prirero.android.concurrent.ThreadManager;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.navdoc.CameraNavDoc;
import com.prirero.android.utils.PermissionHelper;
import com.prirero.android.utils.RenderValues;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * cameraPresenter is assigned only when onCreateView gets a non-null container, and the lifecycle
 * overrides below call it without a null check, so they depend on that view having been created.
 */
public class CameraNavUi extends NavFragment<CameraNavDoc, CameraPresenter> {

    private LinearLayout bottomBar;
    private ViewGroup cameraContainer;
    protected CameraPresenter cameraPresenter;
    /**
     * Replaced by createCameraPreview and then attached by addCameraPreview; only
     * releaseCameraPreview checks it for null, and every other wrapper assumes a preview exists.
     */
    private CameraPreview cameraPreview;
    private RelativeLayout container;
    private Button doneButton;
    private Button libraryButton;
    private LinearLayout noCameraLayout;
    private PaxCrosshairsView paxCrosshairsView;
    private View previewBar;
    private ProgressBar progressBar;
    private ImageButton retakeButton;
    private Button selectCameraButton;
    private View selectionBar;
    private ImageButton shutterButton;
    private ImageView userPhotoImageView;

    /**
     * Passed to takePicture in takeCameraPreviewPicture; at the shutter moment it fires PhotoTaken
     * with an empty RenderValues, separately from the picture bytes that PhotoCallback later hands
     * to the presenter.
     */
    protected Camera.ShutterCallback shutterCallback = () -> photoTaken();

    /**
     * Go back to the previous screen.
     */
    private void goToPreviousScreen() {
        // It can be reached from camera error callbacks and catch blocks, so the back press is
        // posted to the UI thread; a detached fragment has no activity and does nothing.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                getPrireRoActivity().onBackPressed();
            });
        }
    }

    /**
     * Each lambda reads cameraPresenter when clicked, not when registered, so wiring them before
     * the presenter is built in onCreateView still works.
     */
    private void initListeners() {
        /**
         * Choose an image from the library.
         */
        libraryButton.setOnClickListener(v -> cameraPresenter.libraryButtonClicked());

        /**
         * Select the camera.
         */
        selectCameraButton.setOnClickListener(v -> cameraPresenter.selectCameraButtonClicked());

        /**
         * Confirm the photo.
         */
        doneButton.setOnClickListener(v -> cameraPresenter.doneButtonClicked());

        /**
         * Retake the photo.
         */
        retakeButton.setOnClickListener(v -> cameraPresenter.retakeButtonClicked());

        /**
         * Take the photo.
         */
        RxView.clicks(shutterButton)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(click -> cameraPresenter.shutterButtonClicked());
    }

    /**
     * Binds the layout's views to fields; must run before initListeners, which would otherwise
     * dereference null buttons.
     */
    private void initUi(View v) {
        paxCrosshairsView = v.findViewById(R.id.camera_crosshairs);
        container = v.findViewById(R.id.container_camera_nav);
        cameraContainer  = v.findViewById(R.id.camera_container);
        bottomBar = v.findViewById(R.id.bottom_bar);
        doneButton = v.findViewById(R.id.done_button);
        libraryButton = v.findViewById(R.id.library_button);
        retakeButton = v.findViewById(R.id.retake_button);
        previewBar = v.findViewById(R.id.preview_bar);
        selectCameraButton = v.findViewById(R.id.select_camera_button);
        selectionBar = v.findViewById(R.id.selection_bar);
        shutterButton = v.findViewById(R.id.shutter_button);
        userPhotoImageView = v.findViewById(R.id.tmp_photo);
        noCameraLayout  = v.findViewById(R.id.no_camera_layout);
        progressBar = v.findViewById(R.id.loading_progressBar);
    }

    /**
     * Reveals the view as a circle that grows from its centre, computed as (left+right)/2 and
     * (top+bottom)/2. With the view at 0..1080 by 0..1440, the centre is (540, 720) and the end
     * radius is max(1080, 1440) = 1440, which exceeds the 900-pixel half-diagonal and so covers
     * the whole view.
     */
    private void showPreviewAnimation(final View view) {
        if (view == null) return;
        try {
            int cx = (view.getLeft() + view.getRight()) / 2;
            int cy = (view.getTop() + view.getBottom()) / 2;
            int radius = Math.max(view.getWidth(), view.getHeight());


            final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // The view is made visible only as the reveal starts, and the crosshairs
                    // appear only once it ends, so the overlay never shows over an unrevealed
                    // preview.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showPaxCrossHairsView();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // ignore for now
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // ignore for now
                }
            };

            final Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, radius);
            anim.setDuration(400);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addListener(animatorListener);
            anim.start();
        } catch (IllegalStateException ex) {
            Timber.e(ex, "Unable to start animation");
        }
    }

    /**
     * Sizes the preview to the best holder size for the container's measured size, so the
     * container must already be measured, or the size is computed from zero. The -1 passed to
     * addRule means true in RelativeLayout. Any earlier copy is removed before re-adding at index
     * 0, so the preview sits beneath the crosshairs and other overlay children.
     */
    public void addCameraPreview() {
        Camera.Size size = cameraPreview.getBestHolderSize(cameraContainer.getMeasuredWidth(), cameraContainer.getMeasuredHeight());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size.width, size.height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        cameraPreview.setLayoutParams(layoutParams);
        if (cameraContainer.getChildCount() > 0) {
            cameraContainer.removeView(cameraPreview);
        }
        cameraContainer.addView(cameraPreview, 0);
    }

    /**
     * Builds a fresh preview bound to the current activity with match-parent (-1, -1) params;
     * addCameraPreview later replaces those params and attaches it.
     */
    public void createCameraPreview() {
        cameraContainer.removeView(cameraPreview);
        cameraPreview = new CameraPreview(getActivity(), null);
        cameraPreview.setLayoutParams(new ViewGroup.MarginLayoutParams(-1, -1));
    }


    /**
     * The toast uses the application context and is posted to the UI thread, so callers on camera
     * or executor threads may use it; with no activity it is dropped.
     */
    public void displayToast(final String toast) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> Toast.makeText(CoreFragment.mApp.getApplicationContext(), toast, Toast.LENGTH_LONG).show());
        }
    }

    public void enableLibraryButton(boolean enabled) {
        libraryButton.setEnabled(enabled);
    }

    public void enablePreviewButtons(boolean enabled) {
        retakeButton.setEnabled(enabled);
        doneButton.setEnabled(enabled);
        selectCameraButton.setEnabled(enabled);
    }

    public void enableRetakePictureButton(boolean enabled) {
        retakeButton.setEnabled(enabled);
    }

    public void enableSelectCameraButton(boolean enabled) {
        selectCameraButton.setEnabled(enabled);
    }

    /**
     * Toggles the shutter, library and camera-switch buttons together; the retake and done buttons
     * are left as they are.
     */
    public void enableSelectionButtons(boolean enabled) {
        shutterButton.setEnabled(enabled);
        libraryButton.setEnabled(enabled);
        enableSelectCameraButton(enabled);
    }

    public int getCameraPreviewMeasuredHeight() {
        return cameraPreview.getMeasuredHeight();
    }

    public int getCameraPreviewMeasuredWidth() {
        return cameraPreview.getMeasuredWidth();
    }

    public int getCameraPreviewRotationAngle() {
        return cameraPreview.getRotationAngle();
    }

    public Rect getPaxCrossHairsViewCroppingCoordinates() {
        return paxCrosshairsView.getCroppingCoordinates();
    }

    /**
     * Requires an attached activity; the platform returns null here when shared storage is
     * unavailable.
     */
    public File getPictureDir() {

        return getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    public void hideCameraPreview() {
        cameraPreview.setVisibility(View.INVISIBLE);
    }

    public void hidePaxCrossHairsView() {
        paxCrosshairsView.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the bitmap before hiding it, then switches back from the preview bar to the selection
     * bar.
     */
    public void hidePhoto() {
        userPhotoImageView.setImageBitmap(null);
        userPhotoImageView.setVisibility(View.GONE);
        showSelectionBar(true);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public void hideSelectionBar() {
        selectionBar.setVisibility(View.GONE);
    }

    public void hideUserPhoto() {
        userPhotoImageView.setVisibility(View.GONE);
    }

    public boolean isFrontFacingCamera() {
        return cameraPreview.isFrontFacing();
    }

    /**
     * Runtime permission checks apply only on Marshmallow and later; on older devices this is
     * always false.
     */
    public boolean needsCameraPermission() {
        return DeviceHelper.isMarshmallow()
                && !AppHelper.INSTANCE.hasPermission(Manifest.permission.CAMERA);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        cameraPresenter.activityCreated();
    }

    @SuppressLint({"NewApi"})
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        cameraPresenter.activityResult(getPrireRoActivity(), reqCode, resultCode, data);
    }

    /**
     * The presenter gets the first chance to handle back; only if it returns false does the
     * default navigation run.
     */
    @Override
    public boolean onBackPressed() {
        if (!cameraPresenter.backPressed()) {
            return super.onBackPressed();
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        cameraPresenter.configurationChanged();
    }

    /**
     * With no container, no view is inflated and no presenter is created. The presenter is built
     * from the inflated view and its getView() is what is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) return null;

        View v = inflateFragmentView(inflater, container, R.layout.fragment_camera_nav);

        initUi(v);
        initListeners();

        cameraPresenter = new CameraPresenter(this, getNavDoc(), v);

        return cameraPresenter.getView();
    }

    @Override
    protected void onReloadTriggered() {
        cameraPresenter.setupViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        cameraPresenter.uiStarted();
    }

    /**
     * Release is queued on the serial executor, so it runs off the UI thread and in order with
     * other tasks on that executor; super.onStop() does not wait for it.
     */
    @Override
    public void onStop() {
        ThreadManager.getSerialExecutor().execute(() -> releaseCameraPreview());
        super.onStop();
    }

    /**
     * Any failure opening the camera returns to the previous screen and shows a retry toast
     * instead of propagating.
     */
    public void openCameraPreview() {
        try {
            cameraPreview.open();
        } catch (Exception ex) {
            goToPreviousScreen();
            displayToast("Can't start the camera, please retry");
        }
    }

    /**
     * Forwards edited render values as a PhotoEdited navigation event.
     */
    public void photoSaved(RenderValues renderValues) {
        executeEvents(NavEvent.NavEventType.PhotoEdited, renderValues);
    }

    protected void photoTaken() {
        RenderValues renderValues = new RenderValues();
        executeEvents(NavEvent.NavEventType.PhotoTaken, renderValues);
    }

    /**
     * A camera error takes the same exit as a failed open: back navigation plus a retry toast.
     */
    public void registerCameraPreviewListener() {
        cameraPreview.registerCameraPreviewListener(new CameraPreview.CameraPreviewListener() {
            @Override
            public void onCameraError(int error, android.hardware.Camera camera) {
                goToPreviousScreen();
                displayToast("Can't start the camera, please retry");
            }
        });
    }

    public void releaseCameraPreview() {
        if (cameraPreview != null) {
            cameraPreview.stopPreview();
            cameraPreview.release();
        }
    }

    /**
     * Opens the camera through the presenter only once the camera permission is granted; a refusal
     * shows only a translated short toast.
     */
    public void requestCameraPermission() {
        PermissionHelper.ensurePermissions(new PermissionHelper.PermissionRequestCallback() {
            @Override
            public void onGranted() {
                cameraPresenter.openCamera();
            }

            @Override
            public void onDeclined(HashMap<Boolean, List<String>> result) {
                Toast.makeText(getActivity(), CoreFragment.mTrHelper.find("camera_nav.no_access"), Toast.LENGTH_SHORT).show();
            }
        }, Manifest.permission.CAMERA);
    }

    /**
     * Storage read and write permissions are both requested before the picker opens; the picked
     * image returns through onActivityResult to the presenter with request code 9.
     */
    public void requestImageFromGallery() {
        PermissionHelper.ensurePermissions(new PermissionHelper.PermissionRequestCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent("android.intent.action.PICK");
                intent.setType("image/*");
                // request code 9: picking a photo from the gallery
                startActivityForResult(intent, 9);
            }

            @Override
            public void onDeclined(HashMap<Boolean, List<String>> result) {
                // The settings dialog appears only when the list stored under Boolean.FALSE in
                // PermissionHelper's result map is empty; otherwise the refusal is silent.
                if (result.get(Boolean.FALSE).isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getPrireRoActivity());
                    builder.setTitle("Grant permissions");
                    builder.setPositiveButton("Settings", (dialog, which) -> PermissionHelper.openAppSettings());
                    builder.setNegativeButton("Cancel", null);
                    builder.setMessage("You have to grant access to the storage in order to select a photo");
                    builder.show();
                }

            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Both this and selectFrontCamera make the same selectCamera call, and neither passes a camera
     * index; a null mode list makes either one a no-op.
     */
    public void selectBackCamera(@Nullable ArrayList<String> cameraFlashModes, String defaultCameraFlashMode) {
        if (cameraFlashModes != null) {
            cameraPreview.selectCamera(cameraFlashModes, defaultCameraFlashMode);
        }
    }

    public void selectFrontCamera(@Nullable ArrayList<String> cameraFlashModes, String defaultCameraFlashMode) {
        if (cameraFlashModes != null) {
            cameraPreview.selectCamera(cameraFlashModes, defaultCameraFlashMode);
        }
    }

    public void setCameraPreviewFlashMode(String flashMode) {
        cameraPreview.setFlashMode(flashMode);
    }

    public void setCameraPreviewIndex(int newIndx) {
        cameraPreview.setCameraIndex(newIndx);
    }

    public void setCameraPreviewTorchMode(String torchMode) {
        cameraPreview.setTorchMode(torchMode);
    }

    public void setDoneButtonLabel(String label) {
        doneButton.setText(label);
    }

    public void setLibraryButtonLabel(String label) {
        libraryButton.setText(label);
    }

    /**
     * Values are normalised through CouchTyper and paired with the same best holder size
     * addCameraPreview uses, so the overlay matches the preview's on-screen size.
     */
    public void setPaxCrossHairsSize(String crosshairsRatio, Integer horizontalPadding, Integer verticalPadding, String backgroundColor) {
        Camera.Size bestHolderSize = cameraPreview.getBestHolderSize(cameraContainer.getMeasuredWidth(), cameraContainer.getMeasuredHeight());
        paxCrosshairsView.setCrosshairsSize(CouchTyper.toString(crosshairsRatio), CouchTyper.toInt(horizontalPadding), CouchTyper.toInt(verticalPadding), CouchTyper.toString(backgroundColor), bestHolderSize.width, bestHolderSize.height);
    }

    public void setSelectCameraButtonLabel(String label) {
        selectCameraButton.setText(label);
    }

    public void showCameraPreview() {
        cameraPreview.setVisibility(View.VISIBLE);
    }

    /**
     * Posting to the container defers the reveal until after layout, when the preview has real
     * bounds and a non-zero radius.
     */
    public void showCameraPreviewAnimation() {
        cameraContainer.post(new Runnable() {
            @Override
            public void run() {
                showPreviewAnimation(cameraPreview);
            }
        });
    }

    public void showCameraSelection(boolean visible) {
        selectCameraButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showErrorDialog(int errorCode, String messageKey) {
        ErrorUiNotifier.showDialog(errorCode, messageKey);
    }

    public void showLibraryButton(boolean visible) {
        libraryButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showNoCameraLayout() {
        noCameraLayout.setVisibility(View.VISIBLE);
    }

    public void showPaxCrossHairsView() {
        paxCrosshairsView.setVisibility(View.VISIBLE);
    }

    /**
     * The preview bar and selection bar are mutually exclusive, so this just inverts the flag for
     * showSelectionBar.
     */
    public void showPreviewBar(boolean visible) {
        showSelectionBar(!visible);
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Exactly one of the two bars is visible after this call.
     */
    public void showSelectionBar(boolean visible) {
        selectionBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        previewBar.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void showShutterButton(boolean visible) {
        shutterButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The old bitmap is cleared before the new one is set and the view shown.
     */
    public void showUserPhoto(Bitmap bmp) {
        userPhotoImageView.setImageBitmap(null);
        userPhotoImageView.setImageBitmap(bmp);
        userPhotoImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Shown only while a fragment manager is available; the tag identifies the dialog in that
     * manager.
     */
    public void showWarningPhotoDialog() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            new WarningPhoto().show(fm, "warning_photo_dialog");
        }
    }

    /**
     * Same steps as releaseCameraPreview but without the null check, so a preview must exist.
     */
    public void stopCameraPreview() {
        cameraPreview.stopPreview();
        cameraPreview.release();
    }

    /**
     * Returns the index the preview reports after switching, so the presenter can track the active
     * camera.
     */
    public int switchCameraPreview() {
        cameraPreview.switchCamera();
        return cameraPreview.getCameraIndex();
    }

    /**
     * Only shutter and final-picture callbacks are supplied; the two middle callbacks are null.
     */
    public void takeCameraPreviewPicture() {
        cameraPreview.takePicture(shutterCallback, null, null,
                new PhotoCallback());
    }

    /**
     * The bottom bar gets the tool_bar background; every text and image button shares the
     * bar_button style.
     */
    public void themeViews(JsonNode theme) {
        Themer.themeBackgroundView("tool_bar", bottomBar, theme);
        Themer.themeButton("bar_button", selectCameraButton, theme);
        Themer.themeButton("bar_button", libraryButton, theme);
        Themer.themeButton("bar_button", doneButton, theme);

        Themer.themeImageButton("bar_button", retakeButton, theme);
        Themer.themeImageButton("bar_button", shutterButton, theme);
    }

    /**
     * Confirmation dialog with translated texts: Cancel only closes it, while OK pops the back
     * stack and so leaves the camera screen.
     */
    public static class WarningPhoto extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(CoreFragment.mTrHelper.find("camera_nav.warning_alert_title"));
            builder.setMessage(CoreFragment.mTrHelper.find("camera_nav.warning_alert_message"));

            builder.setNegativeButton(CoreFragment.mTrHelper.find("general.cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getDialog().dismiss();
                }
            });

            builder.setPositiveButton(CoreFragment.mTrHelper.find("general.ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getFragmentManager().popBackStack();
                }
            });

            return builder.create();

        }
    }

    /**
     * Inner class so it can reach cameraPresenter; it passes the captured bytes and the activity
     * straight to the presenter.
     */
    class PhotoCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            cameraPresenter.pictureTaken(getPrireRoActivity(), data);
        }

    }

}
