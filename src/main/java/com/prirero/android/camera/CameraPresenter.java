/*
 * Runs a screen that takes a photo with the camera or picks one from the gallery, using camera,
 * library and cropping settings read from the nav doc. Camera and crop flags are computed in the
 * constructor, and cameraMap is cached there too. setupViews then reads crosshair settings, and
 * openCamera runs a serial task that builds, configures and reveals the preview. Captured bytes or
 * a gallery Uri go to a PhotoProcessor, whose callbacks store and show the bitmap or report an
 * error. The flags isPhotoTaken and isPhotoSelected decide what restarts, back presses, retakes
 * and configuration changes do.
 */
package com.prirero.android.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.camera.task.PhotoProcessor;
import com.prirero.android.camera.ui.CameraPreview;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.navdoc.CameraNavDoc;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.utils.RenderValues;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class CameraPresenter extends NavFragmentView<CameraNavDoc, CameraNavUi> implements PhotoProcessor.PhotoProcessorCallback {

    /**
     * Request code for the gallery pick; activityResult acts only on this value.
     */
    public static final int GET_LIBRARY_PHOTO = 9;
    /**
     * File name inside the picture directory used as the processing destination by both the
     * gallery path in activityResult and getProfilePhotoFile.
     */
    public static final String PROFILE_PHOTO_JPG = "profile_photo.jpg";
    /**
     * Compared with the first "allowed" entry in setupCamera and passed to CameraType.fromString
     * to get labels and indexes.
     */
    private static final String BACK_CAMERA = "back";
    private static final String FRONT_CAMERA = "front";

    /**
     * Starts from the data source camera "enabled" flag and is set true once the preview opens;
     * together with isCroppingEnabled it gates crosshair parsing.
     */
    private boolean isCameraEnabled = false;
    private boolean isCroppingEnabled = false;
    /**
     * True once a processed bitmap is stored; when set, restarts and configuration changes show
     * the stored photo instead of reopening the camera.
     */
    private boolean isPhotoSelected = false;
    /**
     * Set as soon as a capture or gallery import starts, before processing finishes; backPressed
     * uses it to decide on the cancel warning.
     */
    private boolean isPhotoTaken;
    /**
     * Null until setupCamera picks the default from the allowed list; after that, and after
     * switchCamera, the kept index is reused on every reopen.
     */
    private Integer cameraIndex = null;
    /**
     * The four crosshair fields stay null unless setupCrosshairsView ran with camera and cropping
     * both enabled; they are converted through CouchTyper when the preview opens.
     */
    private String crosshairsRatio = null;
    private Integer crosshairsMinHorizontalPadding = null;
    private Integer crosshairsMinVerticalPadding = null;
    private String crosshairsBackgroundColor = null;
    /**
     * Filled by canEnableTheCamera during construction; setupCamera reads "allowed", "flash" and
     * "led" from it directly, so a camera map is expected whenever the camera is opened.
     */
    private Map<String, Object> cameraMap;
    @Nullable
    private Bitmap userPhotoBitmap;

    public CameraPresenter(@NonNull CameraNavUi view, @NonNull CameraNavDoc navDoc, @Nullable View sheetView) {
        super(view, navDoc, sheetView);
        // The superclass constructor must run first because both checks read the nav doc;
        // canEnableTheCamera also caches cameraMap here.
        isCameraEnabled = canEnableTheCamera();
        isCroppingEnabled = canCropTheImage();
    }

    @Nullable
    @Override
    public NavFragmentViewHolder getViewHolder() {
        return null;
    }

    private CameraNavUi getUi() {
        return getNavFragment();
    }

    /**
     * After the activity is recreated, a photo that was already selected is shown again instead of
     * the live preview.
     */
    public void activityCreated() {
        if (isPhotoSelected) {
            showPhoto(userPhotoBitmap);
        }
    }

    public void activityResult(@Nullable PrireRoActivity prireRoActivity, int requestCode, int resultCode, Intent imageReturnedIntent) {
        // The library button is re-enabled for every result, including a cancel or another request
        // code, before the code is checked.
        getUi().enableLibraryButton(true);

        switch (requestCode) {
            case GET_LIBRARY_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned intent is read only on RESULT_OK.
                    Uri imageUri = imageReturnedIntent.getData();
                    getUi().photoTaken();
                    // The live preview is released and all buttons stay disabled until
                    // onPhotoProcessorSuccess or onPhotoProcessorError enables them again.
                    getUi().releaseCameraPreview();
                    getUi().showPreviewBar(true);
                    getUi().showProgressBar();
                    getUi().enablePreviewButtons(false);
                    getUi().enableSelectionButtons(false);
                    // Set before processing ends, so a back press warns even while the import is
                    // still running or after it fails.
                    isPhotoTaken = true;
                    File photoDestinationFile = new File(getUi().getPictureDir(), PROFILE_PHOTO_JPG);

                    // Gallery counterpart of createPhotoProcessor: the Uri is given and the byte
                    // array is null, with the same geometry arguments, including view height
                    // before width.
                    PhotoProcessor photoProcessor = new PhotoProcessor(prireRoActivity, photoDestinationFile, imageUri, this, null, isCroppingEnabled, getUi().getCameraPreviewRotationAngle(),
                            getUi().isFrontFacingCamera(), getUi().getCameraPreviewMeasuredWidth(), getUi().getCameraPreviewMeasuredHeight(), getUi().getPaxCrossHairsViewCroppingCoordinates(),
                            getUi().getView().getHeight(), getUi().getView().getWidth());
                    photoProcessor.execute();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setupViews() {
        // Library visibility and crosshair settings are resolved before labels are applied; a
        // device with no camera then overrides the layout with the library-only mode.
        showLibraryButtonEventually();
        setupCrosshairsView();

        getUi().setSelectCameraButtonLabel(translateWithoutOverride("toggle_camera"));
        getUi().setLibraryButtonLabel(translateWithoutOverride("choose_from_library"));
        getUi().setDoneButtonLabel(findTranslation("general.done"));

        if(!hasCamera()) {
            setNoCameraMode();
        }
    }


    @Override
    @Deprecated
    protected CameraNavUi getNavFragment() {
        return super.getNavFragment();
    }

    /**
     * setupViews runs on every start. With a photo already selected, only the preview bar is
     * shown; otherwise the camera opens unless a permission request had to be issued first.
     */
    public void uiStarted() {
        setupViews();

        if (isPhotoSelected) {
            getUi().showPreviewBar(true);
        } else {
            if (!requestCameraPermissionIfNeeded()) {
                openCamera();
            }
            getUi().showSelectionBar(true);
        }
        getUi().themeViews(getNavThemeDirectives());
    }

    @Override
    public void onPhotoProcessorError(Throwable throwable) {
        // Passing null to setPreviewPhoto shows the error dialog, clears the selection and brings
        // back the selection bar after the buttons are re-enabled.
        Timber.w(throwable);
        getUi().hideProgressBar();
        getUi().enablePreviewButtons(true);
        getUi().enableSelectionButtons(true);
        setPreviewPhoto(null);
    }

    @Override
    public void onPhotoProcessorSuccess(@NonNull Bitmap userPhotoBitmap) {
        getUi().hideProgressBar();
        getUi().enablePreviewButtons(true);
        getUi().enableSelectionButtons(true);
        setPreviewPhoto(userPhotoBitmap);
    }

    public void doneButtonClicked() {
        savePhoto();
    }

    public boolean backPressed() {
        // Returning true consumes the back press and shows a warning only when the nav doc asks
        // for one and a photo was taken; false leaves handling to the caller.
        if (getNavDoc().isShowsCancelWarning() && isPhotoTaken) {
            getUi().showWarningPhotoDialog();
            return true;
        } else {
            return false;
        }
    }

    public void libraryButtonClicked() {
        getUi().requestImageFromGallery();
    }

    public void selectCameraButtonClicked() {
        // When a permission request is issued, nothing else happens; otherwise the index is
        // switched before openCamera so setupCamera applies the new camera.
        if (!requestCameraPermissionIfNeeded()) {
            getUi().enableSelectCameraButton(false);
            switchCamera();
            openCamera();
        }
    }

    public void retakeButtonClicked() {
        // Clears both photo flags and recycles the stored bitmap before reopening the camera; a
        // device without a camera gets the library-only layout again.
        getUi().enableRetakePictureButton(false);
        isPhotoTaken = false;
        getUi().hidePhoto();
        if (!hasCamera()) {
            setNoCameraMode();
        }
        isPhotoSelected = false;
        recycleUserPhotoBitmap();
        openCamera();
    }

    /**
     * Called with the captured bytes; hides the progress bar shown by shutterButtonClicked and
     * processes into the profile photo file.
     */
    public void pictureTaken(Context context, byte[] bytes) {
        getUi().hideProgressBar();
        isPhotoTaken = true;
        initPhotoProcessor(context, bytes, getProfilePhotoFile());
    }

    public void shutterButtonClicked() {
        if (!requestCameraPermissionIfNeeded()) {
            // The progress bar shown here is hidden in pictureTaken once the capture returns.
            getUi().showProgressBar();
            getUi().takeCameraPreviewPicture();
        }
    }

    public void configurationChanged() {
        // The camera is reopened only while no processed photo is shown; a selected photo survives
        // the change.
        if (!isPhotoSelected) {
            openCamera();
        }
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
        themeViews();
    }

    /*
     * --------------------------------------------------------------------------------------------------------------------------
     * TEST COVERED METHODS
     * --------------------------------------------------------------------------------------------------------------------------
     */

    /**
     * Sets up UI crosshairs view. Not displayed when no editing or cropping.
     */
    @VisibleForTesting
    public void setupCrosshairsView() {
        // Both flags must be true; otherwise the crosshair fields stay null.
        if (isCameraEnabled && isCroppingEnabled) {

            try {
                // Reads editing.cropping.aspect_ratio, background_color and
                // padding.horizontal/vertical. Any missing map or wrong cast throws, and the catch
                // resets all four fields, including those already read. For example, with no
                // "padding" map the ratio and color read on the first two lines are replaced by
                // "1x1" and "#99000000".
                crosshairsRatio = CouchTyper.toString(((Map<String, Object>) getNavDoc().getEditing().get("cropping")).get("aspect_ratio"));
                crosshairsBackgroundColor = CouchTyper.toString(((Map<String, Object>) getNavDoc().getEditing().get("cropping")).get("background_color"));
                crosshairsMinHorizontalPadding = CouchTyper.toInt(((Map<String, Object>) ((Map<String, Object>) getNavDoc().getEditing().get("cropping")).get("padding")).get("horizontal"));
                crosshairsMinVerticalPadding = CouchTyper.toInt(((Map<String, Object>) ((Map<String, Object>) getNavDoc().getEditing().get("cropping")).get("padding")).get("vertical"));
            } catch (Exception e) {
                crosshairsRatio = "1x1";
                crosshairsBackgroundColor = "#99000000";
                crosshairsMinHorizontalPadding = 0;
                crosshairsMinVerticalPadding = 0;
                Timber.w("Impossible to parse editing: " + e);
            }
        }
    }

    @VisibleForTesting
    public boolean requestCameraPermissionIfNeeded() {
        // Returns true when a request was issued, so each caller skips its camera action this
        // time.
        if (getUi().needsCameraPermission()) {
            getUi().requestCameraPermission();
            return true;
        }
        return false;
    }

    @VisibleForTesting
    public void initPhotoProcessor(Context context, byte[] bytes, File gallerySaveProfilePhotoFile) {
        // Creating and executing are separate methods so each step can be replaced on its own.
        PhotoProcessor photoProcessor = createPhotoProcessor(context, this, bytes, gallerySaveProfilePhotoFile);
        executePhotoProcessor(photoProcessor);
    }

    /**
     * Creates the PhotoProcessor for the captured bytes without starting it.
     *
     * @see #executePhotoProcessor(PhotoProcessor)
     */
    @VisibleForTesting
    public PhotoProcessor createPhotoProcessor(Context context, @NonNull PhotoProcessor.PhotoProcessorCallback callback, byte[] bytes, File gallerySaveProfilePhotoFile) {
        // The Uri argument is null because the source is the captured byte array; cropping uses
        // the crosshair coordinates and the preview size and rotation at call time.
        return new PhotoProcessor(context,
                gallerySaveProfilePhotoFile,
                null,
                callback,
                bytes,
                isCroppingEnabled,
                getUi().getCameraPreviewRotationAngle(),
                getUi().isFrontFacingCamera(),
                getUi().getCameraPreviewMeasuredWidth(),
                getUi().getCameraPreviewMeasuredHeight(),
                getUi().getPaxCrossHairsViewCroppingCoordinates(),
                getUi().getView().getHeight(),
                getUi().getView().getWidth());
    }

    @VisibleForTesting
    public void executePhotoProcessor(PhotoProcessor photoProcessor) {
        photoProcessor.execute();
    }

    @VisibleForTesting
    public File getProfilePhotoFile() {
        // Same path as the destination built in activityResult, so both sources write to
        // profile_photo.jpg.
        return new File(getUi().getPictureDir(), PROFILE_PHOTO_JPG);
    }

    @VisibleForTesting
    public void setNoCameraMode() {
        getUi().showNoCameraLayout();
        getUi().hideSelectionBar();
        getUi().showLibraryButton(true);
    }

    @VisibleForTesting
    public boolean hasCamera() {
        // Uses the application context from the singleton, not the screen's context.
        return DeviceHelper.hasCamera(PrireRoApplication.getInstance().getApplicationContext());
    }

    @VisibleForTesting
    public void setPreviewPhoto(@Nullable Bitmap userPhotoBitmap) {
        // A non-null bitmap is stored and shown. Null shows error dialog 1240 with the
        // "camera_nav.take_photo_failed" key, clears the selection and returns to the selection
        // bar.
        if (userPhotoBitmap != null) {
            this.userPhotoBitmap = userPhotoBitmap;
            isPhotoSelected = true;
            showPhoto(this.userPhotoBitmap);
        } else {
            Timber.e("Failed to save temporary bitmap -- Async task failed");
            getUi().showErrorDialog(1240, "camera_nav.take_photo_failed");
            this.userPhotoBitmap = null;
            isPhotoSelected = false;
            getUi().showSelectionBar(true);
        }
    }

    /**
     * Lifecycle hooks forward to the public openCamera* methods: pre-execute builds and configures
     * the preview, the background step opens it, then success reveals it or an error restores the
     * buttons.
     */
    private class OpenCamera extends SimpleTask {
        @Override
        protected void onPreExecute() {
            openCameraOnPreExecute();
        }

        @Override
        protected void doInBackground() throws Exception {
            openCameraDoInBackground();
        }

        @Override
        protected void onSuccess() {
            openCameraOnSuccess();
        }

        @Override
        protected void onError(Throwable exc) {
            // The base error handling runs before the buttons are re-enabled and the progress bar
            // hidden.
            super.onError(exc);
            openCameraOnError();
        }
    }

    @VisibleForTesting
    public void openCameraOnError() {
        getUi().hideProgressBar();
        getUi().enableSelectionButtons(true);
        getUi().enablePreviewButtons(true);
    }

    @VisibleForTesting
    public void openCameraOnSuccess() {
        // The preview is added and then hidden so that showCameraPreviewAnimation can reveal it.
        getUi().addCameraPreview();
        getUi().hideCameraPreview();
        getUi().hideProgressBar();
        getUi().showCameraPreviewAnimation();
        getUi().enableSelectionButtons(true);
        getUi().enablePreviewButtons(true);
    }

    @VisibleForTesting
    public void openCameraDoInBackground() {
        getUi().openCameraPreview();
        // Marks the camera enabled once the preview opens, whatever the data source flag was.
        isCameraEnabled = true;
        // The nullable crosshair fields are converted through CouchTyper before being applied to
        // the crosshairs view.
        getUi().setPaxCrossHairsSize(couchTyperToString(crosshairsRatio), couchTyperToInt(crosshairsMinHorizontalPadding), couchTyperToInt(crosshairsMinVerticalPadding), couchTyperToString(crosshairsBackgroundColor));
    }

    @VisibleForTesting
    public void openCameraOnPreExecute() {
        getUi().enableSelectionButtons(false);
        getUi().enablePreviewButtons(false);
        // The old preview is released before a new one is created, so reopening after a switch,
        // retake or configuration change starts fresh; setupCamera must follow createCameraPreview
        // because it configures that preview.
        getUi().releaseCameraPreview();
        getUi().showProgressBar();
        getUi().createCameraPreview();
        setupCamera();
        getUi().registerCameraPreviewListener();
    }

    @VisibleForTesting
    public void setUserPhotoBitmap(@NonNull Bitmap userPhotoBitmap) {
        this.userPhotoBitmap = userPhotoBitmap;
    }

    @VisibleForTesting
    public void setIsPhotoSelected(boolean isPhotoSelected) {
        this.isPhotoSelected = isPhotoSelected;
    }

    @VisibleForTesting
    public boolean getIsPhotoSelected() {
        return isPhotoSelected;
    }

    /**
     * The camera can be used unless the data source defaults to the library.
     */
    @VisibleForTesting
    public boolean canUseTheCamera() {
        // Any default other than "library" permits the camera.
        return !(getNavDoc().getDataSource().getDefault().equals("library"));
    }

    public void openCamera() {
        // Each open is queued through executeSerial rather than execute.
        new OpenCamera().executeSerial();
    }

    @VisibleForTesting
    public boolean canEnableTheCamera() {
        cameraMap = getNavDoc().getDataSource().getCamera();
        if (cameraMap != null && cameraMap.get("enabled") != null) {
            // The "enabled" value is cast to Boolean, so any other type throws ClassCastException.
            return (Boolean) cameraMap.get("enabled");
        }

        return false;
    }

    @VisibleForTesting
    public boolean canCropTheImage() {
        // False without a nav doc or editing map. With one, a missing cropping "enabled" flag
        // defaults to true; for example editing {"cropping": {}} yields true.
        boolean isEnabled = false;
        if (getNavDoc() != null && getNavDoc().getEditing() != null) {
            Map<String, Object> crop = CouchTyper.toMap(getNavDoc().getEditing().get("cropping"));
            isEnabled = couchTyperToBoolean(crop.get("enabled"), true);
        }
        return isEnabled;
    }

    @VisibleForTesting
    public void setCrosshairsBackgroundColor(String crosshairsBackgroundColor) {
        this.crosshairsBackgroundColor = crosshairsBackgroundColor;
    }

    @VisibleForTesting
    public void setCrosshairsMinHorizontalPadding(int crosshairsMinHorizontalPadding) {
        this.crosshairsMinHorizontalPadding = crosshairsMinHorizontalPadding;
    }

    @VisibleForTesting
    public void setCrosshairsMinVerticalPadding(int crosshairsMinVerticalPadding) {
        this.crosshairsMinVerticalPadding = crosshairsMinVerticalPadding;
    }

    @VisibleForTesting
    public void setCrosshairsRatio(String crosshairsRatio) {
        this.crosshairsRatio = crosshairsRatio;
    }

    @VisibleForTesting
    public boolean couchTyperToBoolean(Object value, boolean defaultValue) {
        return CouchTyper.toBoolean(value, defaultValue);
    }

    @VisibleForTesting
    public String couchTyperToString(Object value) {
        return CouchTyper.toString(value);
    }

    @VisibleForTesting
    public int couchTyperToInt(Object value) {
        return CouchTyper.toInt(value);
    }

    @VisibleForTesting
    public void setupCamera() {
        // When the default source is the library, the preview and shutter are skipped, but flash
        // and torch modes below are still set.
        if (canUseTheCamera()) {
            getUi().showCameraPreview();
            getUi().showShutterButton(true);
            // The "allowed" list must hold at least one entry because get(0) picks the default
            // camera.
            ArrayList<String> cameraList = (ArrayList<String>) cameraMap.get("allowed");
            // Camera selection appears only when the config allows more than one camera and the
            // device reports more than one.
            if (cameraList.size() > 1 && getNumberOfAvailableCameras() > 1) {
                getUi().showCameraSelection(true);
            }
            // The default is chosen only on the first open; later opens keep the current index,
            // including one chosen by switchCamera.
            if (cameraIndex == null) {
                if (cameraList.get(0).equals(FRONT_CAMERA)) {
                    getUi().selectFrontCamera(cameraList, CameraPreview.CameraType.fromString(FRONT_CAMERA).label);
                    cameraIndex = getFrontCameraIndex();
                } else {
                    getUi().selectBackCamera(cameraList, CameraPreview.CameraType.fromString(BACK_CAMERA).label);
                    cameraIndex = getBackCameraIndex();
                }
            }

            getUi().setCameraPreviewIndex(cameraIndex);
        }

        // Both values are cast to String, so another type in the map throws ClassCastException.
        getUi().setCameraPreviewFlashMode((String) cameraMap.get("flash"));
        getUi().setCameraPreviewTorchMode((String) cameraMap.get("led"));
    }

    @VisibleForTesting
    public String findTranslation(String key) {
        return trHelper.find(key);
    }

    @VisibleForTesting
    public void showPhoto(Bitmap userPhotoBitmap) {
        // The preview is stopped before it is hidden and the preview bar shown.
        getUi().showUserPhoto(userPhotoBitmap);
        getUi().stopCameraPreview();
        getUi().hideCameraPreview();
        getUi().showPreviewBar(true);
    }

    @VisibleForTesting
    public void savePhoto() {
        // Selection buttons stay disabled while the save task runs. If starting the task throws,
        // the error is logged, a toast is shown and the controls are restored.
        try {
            getUi().enableSelectionButtons(false);
            executeSavePhotoTask();
        } catch (final Exception exc) {
            logWarning(exc);
            getUi().displayToast(getTrHelper().find("general.error"));
            getUi().enableSelectionButtons(true);
            getUi().showPreviewBar(true);
        }
    }

    @VisibleForTesting
    public void executeSavePhotoTask() throws Exception {
        new SimpleTask() {
            @Override
            protected void doInBackground() {
                savePhotoTask();
            }
        }.execute();
    }

    @VisibleForTesting
    public void switchCamera() {
        // The UI returns the newly active index, which is stored so the next setupCamera keeps it.
        cameraIndex = getUi().switchCameraPreview();
    }

    @VisibleForTesting
    public void savePhotoTask() {
        // The render values hold only the save path built from the picture directory, and they are
        // handed to the UI.
        final RenderValues renderValues = generateSavePhotoRenderValues(getUi().getPictureDir());
        getUi().photoSaved(renderValues);
    }

    @VisibleForTesting
    public void setCameraMap(Map<String, Object> cameraMap) {
        this.cameraMap = cameraMap;
    }

    @VisibleForTesting
    public void logWarning(final Exception exc) {
        Timber.w(exc);
    }

    @VisibleForTesting
    public void recycleUserPhotoBitmap() {
        if (userPhotoBitmap != null) {
            // Nulled after recycling, so repeated calls do nothing.
            userPhotoBitmap.recycle();
            userPhotoBitmap = null;
        }
    }

    @VisibleForTesting
    public RenderValues generateSavePhotoRenderValues(File pictureDir) {
        final Map<String, Object> data = new HashMap<>();
        // The value stored under "photo_filepath" is a File object, not a string.
        data.put("photo_filepath", new File(pictureDir, "savedphoto.jpg"));
        return new RenderValues(data);
    }

    @VisibleForTesting
    public void setIsPhotoTaken(boolean isPhotoTaken) {
        this.isPhotoTaken = isPhotoTaken;
    }

    @VisibleForTesting
    public boolean getIsPhotoTaken() {
        return this.isPhotoTaken;
    }

    @VisibleForTesting
    public boolean getIsCameraEnabled() {
        return isCameraEnabled;
    }

    @VisibleForTesting
    public int getNumberOfAvailableCameras() {
        // Counts the device's cameras through the android.hardware.Camera API.
        return Camera.getNumberOfCameras();
    }

    @VisibleForTesting
    public int getBackCameraIndex() {
        return CameraPreview.CameraType.fromString(BACK_CAMERA).index;
    }

    @VisibleForTesting
    public int getFrontCameraIndex() {
        return CameraPreview.CameraType.fromString(FRONT_CAMERA).index;
    }

    /**
     * Shows or hides the library button as set by the data source's library "enabled" flag.
     */
    @VisibleForTesting
    public void showLibraryButtonEventually() {
        DataSource dataSource = getNavDoc().getDataSource();
        // The button is changed only when the library map has an "enabled" flag; otherwise its
        // visibility is left as it was.
        if (dataSource.getLibrary() != null && dataSource.getLibrary().get("enabled") != null) {
            getUi().showLibraryButton((Boolean) dataSource.getLibrary().get("enabled"));
        }
    }

    @Override
    @Deprecated
    protected CoreFragment getFragment() {
        //noinspection deprecation
        return super.getFragment();
    }
}
