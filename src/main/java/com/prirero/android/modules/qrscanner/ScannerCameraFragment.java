package com.prirero.android.modules.qrscanner;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ImageHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.PermissionHelper;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * QR scanner using camera.
 */
public class ScannerCameraFragment extends Fragment {

    /**
     * Each scan task sleeps this long before decoding, so at most about one frame per second is
     * scanned.
     */
    private static final long SCANNING_TIME_SAMPLE_MILLIS = 1000;

    private static final PrireRoApplication app = PrireRoApplication.getInstance();

    private BarcodeDetector barcodeDetector;
    private Camera camera;
    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private Camera.Parameters cameraParameters;
    private Camera.Size previewSize;
    private Display display;

    private SurfaceView cameraSurface;
    private FrameLayout cameraFrame;
    private View contentView;

    private ScannerListener listener;

    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean previewStarted;

    /**
     * Registered as a one-shot callback and re-registered only after each task ends, so just one
     * scan task runs at a time.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(final byte[] data, final Camera camera) {

            // offload QR scanning to background thread because it's too CPU intensive,
            // resulting in UI freezes and bad ux etc
            SimpleTask scannerTask = new SimpleTask() {

                @Override
                protected void doInBackground() {

                    // this is just a small trick to avoid hammering cpu too much ;):
                    // i could implement some sort of algo that polls CPU load here, or maybe
                    // use build in mechanism for scheduling thread executions, but wait for a bit
                    // either before actually scanning for qr codes or after, regardless how many
                    // qr codes are actually detected
                    // i guess this is not the best way to throttle cpu load, but
                    // since i want to keep this as simple as possible, especially if
                    // anyone other than me will ever work on this, let's go with this for now

                    try {
                        Thread.sleep(SCANNING_TIME_SAMPLE_MILLIS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag; the scan still goes ahead after an early
                        // wake-up.
                        Thread.currentThread().interrupt();
                    }

                    // i should check camera here if its available, soft checks, not really nice
                    // im only testing WindowFocus here, since camera can get released on other thread
                    // and it will throw all kinds of exceptions
                    // and yes, i could wrap whole thing in Exception handlers but i wont for now

                    // only check if context is not null since other activities take
                    // focus away from this activity while they are in foreground
                    if ((getActivity() == null || getActivity().hasWindowFocus())) {

                        // i was doing image conversion with YuvImage but i believe it has terrible performance
                        // converting first to jpeg (CPU intensive), saving that to stream,
                        // returning stream to BarcodeDetector which then decodes bitmap from it,
                        // which also needs to be cpu intensive? sometimes 3 garbage collection cycles while
                        // testing, once with jpeg to stream conversion, second with making conv byte stream
                        // to bitmap, and third one who knows

                        // this method below seems much better, it has overhead of creating a Bitmap
                        // where previous implementation only created a stream which is written to (from bytes).
                        // i believe overhead is worth it since these operations are outside of iteration
                        // and not iterated thousands of times like inside YuvImage jpeg conversion does

                        Bitmap bitmap = ImageHelper.previewImageToBitmap(data, previewSize.width, previewSize.height);

                        Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                        SparseArray<Barcode> barcodes = barcodeDetector.detect(frame);

                        if (barcodes.size() > 0) {
                            // Only the first detected code is used when several are in the frame.
                            String barcode = barcodes.valueAt(0).rawValue;
                            if (listener != null && listener.shouldScan()) {
                                listener.onCodeScanned(barcode);
                            }
                        }
                        // Recycled here only on the normal path; if detection throws, this line is
                        // skipped.
                        bitmap.recycle();
                    }
                }

                @Override
                protected void onError(Throwable error) {
                    super.onError(error);
                    // Re-arms the next frame only while preview runs; after releaseCamera no
                    // further callback is set and scanning stops.
                    if (previewStarted) {
                        ScannerCameraFragment.this.camera.setOneShotPreviewCallback(previewCallback);
                    }
                }

                @Override
                protected void onSuccess() {
                    super.onSuccess();
                    if (previewStarted) {
                        ScannerCameraFragment.this.camera.setOneShotPreviewCallback(previewCallback);
                    }
                }
            };
            scannerTask.execute();

        }
    };

    /**
     * Picks the supported preview size whose width/height is closest to the ratio, returning at
     * once on an exact float match.
     */
    @SuppressWarnings("deprecation")
    private Camera.Size getOptimalPreviewSize(float ratio) {

        List<Camera.Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();

        if (supportedPreviewSizes == null) {
            // Only null is rejected; an empty list makes the loop not run and the method return
            // null.
            throw new RuntimeException("According to docs at least one size must be provided");
        }

        Camera.Size optimalSize = null;
        int width;
        int height;
        float bestFit = Float.MAX_VALUE;
        for (Camera.Size size : supportedPreviewSizes) {
            width = size.width;
            height = size.height;

            float supportedSizeRatio = (float) width / height;

            if (supportedSizeRatio == ratio) {
                return size;
            }

            if (Math.abs(ratio - supportedSizeRatio) < bestFit) {

                // Same value as the difference checked just above, stored as the new best
                // distance.
                bestFit = Math.abs(ratio - ((float) size.width / size.height));
                optimalSize = size;
            }

        }

        return optimalSize;

    }

    /**
     * Degrees to rotate the camera image so it appears upright for the current display rotation.
     */
    @SuppressWarnings("deprecation")
    private int getRotationAngle() {

        int rotation = display.getRotation();
        int degrees = 0;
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

        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

            // Front camera is mirrored: add the angles, then reverse. Example: orientation 270 and
            // degrees 90 give 0, then 0.
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;

        } else {

            // Back camera: subtract, adding 360 to stay non-negative. Example: orientation 90,
            // degrees 270 gives (90-270+360)%360 = 180.
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private void openCamera(int cameraId) {

        // if preview already started and already has that camera, leave it as it is
        if (camera == null || !previewStarted || this.cameraId != cameraId) {

            // store it currently used to indicate what camera
            this.cameraId = cameraId;

            // camera handling may throw runtime exception for different reasons,
            // say im periodically getting "Fail to connect to camera service",
            // which is probably beyond my control, so don't call this method on UI thread

            try {
                camera = Camera.open(cameraId);
                Camera.getCameraInfo(cameraId, cameraInfo);
                cameraParameters = camera.getParameters();
            } catch (RuntimeException e) {
                Timber.e("Error while creating camera: " + e.getMessage());
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Clearing previewStarted makes pending scan tasks stop re-arming the callback and
            // lets surfaceChanged start preview again.
            previewStarted = false;
        }
    }

    private void requestCameraPermission() {

        PermissionHelper.ensurePermissions(new PermissionHelper.PermissionRequestCallback() {

            @Override
            public void onDeclined(HashMap<Boolean, List<String>> permissionResults) {
                Toast.makeText(getActivity(), TrHelper.getInstance().find("camera_nav.no_access"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGranted() {
                // Starts preview only after the user grants camera access; declining shows a toast
                // and nothing opens.
                startCameraPreview();
            }
        }, Manifest.permission.CAMERA);
    }

    @SuppressWarnings("deprecation")
    private void setCameraParameters() {

        // Does nothing if opening the camera failed.
        if (camera != null && cameraParameters != null) {

            int rotationAngle = getRotationAngle();

            Timber.e("rotation angle: " + rotationAngle);

            camera.setDisplayOrientation(rotationAngle);
            cameraParameters.setRotation(rotationAngle);
            cameraParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            cameraParameters.setPreviewFrameRate(30);
            List<String> focusModes = cameraParameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            Point displaySize = new Point();
            display.getSize(displaySize);

            // An angle of 0 or 180 means no quarter turn, so the ratio uses display width over
            // height; otherwise the axes are swapped.
            boolean isLandscape = rotationAngle == 0 || rotationAngle == 180;

            float ratio;
            if (isLandscape) {
                ratio = (float) displaySize.x / displaySize.y;
            } else {
                ratio = (float) displaySize.y / displaySize.x;
            }

            previewSize = getOptimalPreviewSize(ratio);
            cameraParameters.setPreviewSize(previewSize.width, previewSize.height);

            double previewRatio = (double) previewSize.width / previewSize.height;

            ViewGroup.LayoutParams params = cameraSurface.getLayoutParams();

            if (isLandscape) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                // Width follows the preview ratio against the content height. Example: height 1000
                // and a 1.5 ratio give 1500.
                params.width = (int) (contentView.getHeight() * previewRatio);
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = (int) (contentView.getWidth() * previewRatio);
            }
            // The surface's own params object is passed to the frame.
            cameraFrame.setLayoutParams(params);

            try {
                // if something goes wrong throw/log it and continue.
                // best practice would be to inform user to reset app, but for now, let it be
                camera.setParameters(cameraParameters);
            } catch (RuntimeException e) {
                ReportingUtils.logHandledException(e, "ScannerCameraFragment CameraParameters issue");
            }
        }
    }

    private void startCameraPreview() {

        openCamera(cameraId);
        setCameraParameters();

        // If the camera is null, the resulting exception is caught here and preview stays marked
        // as not started.
        try {
            camera.setPreviewDisplay(cameraSurface.getHolder());
            camera.startPreview();
            startScanning();
            // Set only after startPreview succeeds, so a failure lets the next surfaceChanged try
            // again.
            previewStarted = true;
        } catch (Exception e) {
            previewStarted = false;
            Timber.e("Unable to start camera preview: " + e.getMessage());
        }
    }

    private void startScanning() {
        camera.setOneShotPreviewCallback(previewCallback);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeDetector = new BarcodeDetector.Builder(app).build();
        // Needs getActivity() to be non-null at onCreate.
        display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scanner_camera, container, false);

        contentView = view;
        cameraFrame = (FrameLayout) view.findViewById(R.id.cameraSurfaceFrame);
        cameraSurface = (SurfaceView) view.findViewById(R.id.cameraSurfaceView);

        cameraSurface.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // camera is opened and preview started in surfaceChanged
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                if (holder.getSurface() == null) {
                    // preview surface does not exist, leave us here
                    return;
                }

                // Runs only while preview is not yet active, so repeated surface changes do not
                // restart the camera.
                if (!previewStarted) {

                    if (DeviceHelper.isMarshmallow() &&
                            !AppHelper.INSTANCE.hasPermission(Manifest.permission.CAMERA)) {

                        // this preview will auto start when permission is granted
                        requestCameraPermission();

                    } else {

                        // create and attempt to open camera, set preview size and start it
                        startCameraPreview();
                    }

                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Freeing the camera here also stops the scan loop by clearing previewStarted.
                releaseCamera();
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // workaround for older devices which have issues with releasing camera
            // when switching orientations: lock orientation while scanning
            getActivity().setRequestedOrientation(app.isTablet() ?
                    ActivityInfo.SCREEN_ORIENTATION_LOCKED :
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            );
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void setListener(ScannerListener listener) {
        this.listener = listener;
    }

    public interface ScannerListener {

        /**
         * Consulted before every delivery, so the listener can pause results without stopping the
         * camera.
         */
        boolean shouldScan();

        void onCodeScanned(String code);
    }
}
