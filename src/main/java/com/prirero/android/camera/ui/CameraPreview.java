/*
 * Hosts a live android.hardware.Camera preview on its own surface and manages the camera's
 * lifecycle and settings. The surface callbacks and open() both bind the camera to the stored
 * SurfaceHolder, so the preview works whichever of the two happens first. getBestHolderSize picks
 * a preview size and records it. On the next surfaceChanged, setCameraParameters applies that size
 * together with focus, flash and torch settings, then preview restarts at the current rotation
 * angle. The camera index, flash and torch fields are plain state read on the next open or
 * parameter pass. Camera errors release the camera and are forwarded to a registered
 * CameraPreviewListener.
 */
package com.prirero.android.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    protected static final String TAG = CameraPreview.class.getSimpleName();

    /**
     * Null until open() succeeds and set back to null by release().
     */
    public Camera camera;
    private SurfaceHolder surfaceHolder;

    private int cameraIndex = 0;
    private String flashMode = Camera.Parameters.FLASH_MODE_AUTO;
    private boolean torchMode = false;
    /**
     * Set by release() and cleared by open(); stopPreview, surfaceCreated and
     * setOneShotPreviewCallback all check it before touching the camera.
     */
    private boolean isCameraReleased;
    private CameraPreviewListener cameraPreviewListener;
    /**
     * Attached as the continuous preview callback in open() and as a one-shot callback after each
     * surface change.
     */
    private Camera.PreviewCallback previewCallback = null;
    private Activity activity;

    /**
     * Camera-side preview size chosen by getBestHolderSize; while either is null,
     * setCameraParameters leaves the preview and picture sizes alone.
     */
    private Integer previewWidth;
    private Integer previewHeight;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity, because getRotationAngle reads the display rotation
        // through its window manager.
        activity = (Activity) context;
        this.getHolder().addCallback(this);
    }

    /**
     * Checks the candidate against the camera's supported picture sizes by exact width and height,
     * since the same size is later used for pictures too.
     */
    private boolean checkPictureSizeSupported(Camera.Size optimalSize) {
        final Camera.Parameters parameters = this.camera.getParameters();
        final List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        for (Camera.Size size : sizes) {
            if (optimalSize.width == size.width &&
                    optimalSize.height == size.height) {
                // Picture size is supported.
                return true;
            }
        }

        return false;
    }

    /**
     * Scans in list order and stops at the first entry narrower than w or shorter than h. Among
     * the entries before that point, the last one that is also a supported picture size wins. If
     * none qualifies, the first entry is used, and an empty list throws there.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        for (Camera.Size size : sizes) {
            if (size.width < w || size.height < h) {
                break;
            }

            boolean isSupported = this.checkPictureSizeSupported(size);
            if (isSupported) {
                optimalSize = size;
            }
        }

        // If we can't find anything, just get first size (better than nothing).
        if (optimalSize == null) {
            optimalSize = sizes.get(0);
        }

        return optimalSize;
    }

    /**
     * Returns null when no camera is open, when either side is zero, or when any step throws.
     */
    public Camera.Size getBestHolderSize(int w, int h) {
        if (this.camera == null) {
            return null;
        }

        if (w == 0 || h == 0) {
            return null;
        }

        try {
            // Get supported preview sizes.
            List<Camera.Size> cameraSizes = this.camera.getParameters().getSupportedPreviewSizes();
            Camera.Size optimalCameraSize = getOptimalPreviewSize(cameraSizes, w, h);
            if (optimalCameraSize == null) {
                throw new IOException("Unable to get supported sizes from camera");
            }

            // Scale one side of the holder to the camera's aspect ratio, depending on orientation.
            int cameraAngle = this.getRotationAngle();
            int preferedW = w, preferedH = h;
            // Sideways angles stretch the height and other angles stretch the width to the camera
            // ratio. For example, angle 0 with w = 1920, h = 1000 and a 1920 x 1080 camera size
            // gives w = (int)(1920 * 1000 / 1080) = 1777.
            if (cameraAngle == 90 || cameraAngle == 270) {
                preferedH = (int) (optimalCameraSize.width * (double) w / optimalCameraSize.height);
            } else {
                preferedW = (int) (optimalCameraSize.width * (double) h / optimalCameraSize.height);
            }

            // Set camera sizes.
            this.previewWidth = optimalCameraSize.width;
            this.previewHeight = optimalCameraSize.height;

            // The returned Size is the object taken from the supported-size list, now holding
            // holder dimensions rather than camera ones.
            optimalCameraSize.width = preferedW;
            optimalCameraSize.height = preferedH;

            return optimalCameraSize;
        } catch (Exception e) {
            Timber.w("Unable to apply camera preview size", e);
        }

        return null;
    }

    /**
     * Returns the current camera index.
     *
     * @return the current cameraIndex
     */
    public int getCameraIndex() {
        return this.cameraIndex;
    }

    /**
     * Gets the rotation angle of camera to match current screen (Portrait or Landscape).
     *
     * @return the camera rotation angle.
     */
    public int getRotationAngle() {
        int angle = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraIndex, info);
        int rotation = this.activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // Any rotation value outside the four constants leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For example, a front camera mounted at 270 on an unrotated display gives (270 + 0) %
            // 360 = 270, which is mirrored to (360 - 270) % 360 = 90.
            angle = (info.orientation + degrees) % 360;
            angle = (360 - angle) % 360; // compensate the mirror.
        } else {
            // For example, a back camera at 90 on a display turned 90 degrees gives (90 - 90 +
            // 360) % 360 = 0.
            angle = (info.orientation - degrees + 360) % 360;
        }

        return angle;
    }

    public boolean isFrontFacing() {
        boolean frontFacing = false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraIndex, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            frontFacing = true;
        }
        return frontFacing;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With an exact spec the view takes the given size; otherwise it is capped at its
        // suggested minimum.
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public Camera open() throws Exception {
        return this.open(this.cameraIndex);
    }

    public void registerCameraPreviewListener(@NonNull CameraPreviewListener preferencesListener) {
        Preconditions.checkNotNull(preferencesListener, "CameraPreviewListener is NULL!");
        this.cameraPreviewListener = preferencesListener;
    }

    public void release() {
        if (this.camera == null) {
            return;
        }

        // The preview callback is cleared before releasing so it is not called on a released
        // camera; open() must run again afterwards.
        this.camera.setPreviewCallback(null);
        this.camera.release();
        this.camera = null;
        this.isCameraReleased = true;
    }

    /**
     * Starts at -1 and scans every priority label without stopping, so a later accepted entry
     * overwrites an earlier one. Labels unknown to CameraType are skipped, and an index whose info
     * lookup throws is skipped too. The facing constant of each type is used directly as the
     * camera id.
     */
    public int selectCamera(ArrayList<String> priorities, String badFacingName) {
        CameraType prioritizedCamera = CameraType.fromString(badFacingName);
        Camera.CameraInfo info = new Camera.CameraInfo();
        int realCameraCount = Camera.getNumberOfCameras();
        this.cameraIndex = -1;

        // Loop through priority order until we get a camera
        for (String cameraBadFacingName : priorities) {
            int checkCameraIndex;
            CameraType checkingCamera = CameraType.fromString(cameraBadFacingName);
            if (checkingCamera == null) {
                continue;
            }
            checkCameraIndex = checkingCamera.index;

            // If we can use this camera
            if (checkCameraIndex <= realCameraCount) {
                try {
                    // Use getCameraInfo to be safe
                    Camera.getCameraInfo(checkCameraIndex, info);

                    // Accept - no preference or when the preferred facing matches info's facing
                    if (prioritizedCamera == null || info.facing == prioritizedCamera.index) {
                        // With a preferred facing, the stored index is that facing's constant
                        // rather than the index that was checked.
                        this.cameraIndex = prioritizedCamera != null ? prioritizedCamera.index : checkCameraIndex;
                    }
                } catch (Exception e) {
                }
            }
        }

        return this.cameraIndex;
    }

    public void setCameraIndex(int index) {
        this.cameraIndex = index;
    }

    protected void setCameraParameters() {
        if (this.camera == null) {
            return;
        }

        try {
            Camera.Parameters params = this.camera.getParameters();
            // Set continuous picture focus, if it's supported
            try {
                // Focus preference order is continuous picture, then macro, then auto; otherwise
                // the current focus mode stays.
                List<String> FocusModes = params.getSupportedFocusModes();
                if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                } else if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            } catch (Exception e) {
                Timber.w("Unable to set Auto Focus", e);
            }
            // Set flash mode
            try {
                List<String> FlashModes = params.getSupportedFlashModes();
                // Torch wins over flashMode when it is supported. torchMode is reset to false by
                // setTorchMode("off").
                if (this.torchMode && FlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (FlashModes.contains(this.flashMode)) {
                    params.setFlashMode(this.flashMode);
                }
            } catch (Exception e) {
                Timber.w("Unable to set flash mode: " + e.getMessage());
            }

            // The same size is applied to both preview and picture, which is why
            // getOptimalPreviewSize only accepts sizes valid for pictures.
            if (this.previewWidth != null && this.previewHeight != null) {
                try {
                    params.setPreviewSize(this.previewWidth, this.previewHeight);
                    params.setPictureSize(this.previewWidth, this.previewHeight);
                } catch (Exception e) {
                    Timber.w("Unable to apply camera photo size", e);
                }
            }

            // All changes go to the camera in one call; the inner try blocks let one failed
            // setting be skipped without losing the others.
            this.camera.setParameters(params);
        } catch (Exception e) {
            Timber.e("Unable to setCameraParameters.", e);
        }
    }

    public void setFlashMode(String flashMode) {
        // Only auto, on and off are accepted; null or any other value keeps the current mode.
        if (flashMode == null) return;
        if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
            this.flashMode = Camera.Parameters.FLASH_MODE_AUTO;
        } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
            this.flashMode = Camera.Parameters.FLASH_MODE_ON;
        } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
            this.flashMode = Camera.Parameters.FLASH_MODE_OFF;
        }
    }

    public void setHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        if (this.camera == null) {
            return;
        }
        try {
            this.camera.setPreviewDisplay(surfaceHolder);
        } catch (Exception e) {
            Timber.v("Unable to bind camera to holder");
        }
    }

    public void setOneShotPreviewCallback(Camera.PreviewCallback previewCallback) {
        if (this.camera == null || this.isCameraReleased) {
            return;
        }
        this.previewCallback = previewCallback;
        this.camera.setOneShotPreviewCallback(this.previewCallback);
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        // Only stores the callback; it reaches the camera on the next open() or surface change.
        this.previewCallback = previewCallback;
    }

    public void setTorchMode(String mode) {
        if (mode == null) {
            return;
        }
        if (mode.equals("on")) {
            this.torchMode = true;
        } else if (mode.equals("off")) {
            this.torchMode = false;
        }
    }

    public void startPreview() {
        try {
            // Opens the camera at the current index if needed; an open failure is only logged, and
            // preview stays off.
            if (this.camera == null) this.open(this.cameraIndex);
            this.camera.startPreview();
        } catch (Exception e) {
            Timber.w("Unable to start camera preview!", e);
        }
    }

    public void stopPreview() {
        if (this.camera == null || this.isCameraReleased) {
            return;
        }
        this.camera.stopPreview();
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
        if (surfaceHolder.getSurface() == null) {
            return;
        }

        // Preview is stopped before the parameters change and restarted once the orientation,
        // holder and callback are set again.
        if (this.camera != null) {
            this.stopPreview();
            this.setCameraParameters();

            try {
                this.camera.setDisplayOrientation(this.getRotationAngle());
            } catch (Exception e) {
                Timber.w("Unable to set display orientation: " + e);
            }

            this.setHolder(surfaceHolder);
            this.setOneShotPreviewCallback(this.previewCallback);
            this.startPreview();
        }
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The holder is kept even when no camera is open yet, so a later open() can bind to it.
        this.surfaceHolder = surfaceHolder;
        if (this.camera == null || this.isCameraReleased) {
            return;
        }

        try {
            this.camera.setPreviewDisplay(surfaceHolder);
            this.setOneShotPreviewCallback(this.previewCallback);
        } catch (IOException e) {
            Timber.e("Unable to start display", e);
        }
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * Only flips the index between the two facing constants; the open camera is unchanged until
     * the next open().
     */
    public CameraType switchCamera() {
        CameraType newType;
        if (this.cameraIndex == CameraType.frontCamera.index) {
            this.cameraIndex = CameraType.rearCamera.index;
            newType = CameraType.rearCamera;
        } else {
            this.cameraIndex = CameraType.frontCamera.index;
            newType = CameraType.frontCamera;
        }
        return newType;
    }

    public void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback,
                            Camera.PictureCallback postviewCallback, Camera.PictureCallback jpegCallback) {
        if (this.camera == null) {
            return;
        }
        this.camera.takePicture(shutterCallback, rawCallback, postviewCallback, jpegCallback);
    }

    public Camera open(int cameraIndex) throws Exception {
        // Camera.open can throw if the camera is busy or unavailable; a null result is turned into
        // an exception here.
        Camera cameraInstance = Camera.open(cameraIndex);
        if (cameraInstance == null) {
            throw new Exception("Camera not open");
        }

        this.camera = cameraInstance;
        cameraInstance.setPreviewCallback(this.previewCallback);
        cameraInstance.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int yCode, Camera xCamera) {
                // On a camera error the camera is released before the listener is told, so the
                // listener sees a null camera field.
                release();
                if (cameraPreviewListener != null) cameraPreviewListener.onCameraError(yCode, xCamera);
            }
        });

        if (this.surfaceHolder != null) {
            cameraInstance.setPreviewDisplay(this.surfaceHolder);
        }

        this.isCameraReleased = false;
        return cameraInstance;
    }

    public interface CameraPreviewListener {
        void onCameraError(int errorCode, android.hardware.Camera camera);
    }

    public enum CameraType {

        frontCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, "front"), rearCamera(Camera.CameraInfo.CAMERA_FACING_BACK, "back");

        public final int index;
        public final String label;

        CameraType(int index, String label) {
            this.index = index;
            this.label = label;
        }

        /**
         * Returns null for an index matching no facing constant.
         */
        public static CameraType fromIndex(int index) {
            for (CameraType value : CameraType.values()) {
                if (index == value.index) {
                    return value;
                }
            }
            return null;
        }

        /**
         * Matches the exact labels front and back; null or any other text gives null.
         */
        public static CameraType fromString(String label) {
            if (label == null) {
                return null;
            }

            for (CameraType value : CameraType.values()) {
                if (label.equals(value.label)) {
                    return value;
                }
            }
            return null;
        }

    }
}
