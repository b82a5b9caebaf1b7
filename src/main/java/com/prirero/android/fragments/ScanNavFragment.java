/*
 * Reads barcodes from camera preview frames and turns each newly seen code into this screen's Scan
 * nav events. The screen also hosts a web view whose prirero URLs are run against this fragment.
 * Capture is one frame at a time. On RUN_PREVIEW the handler installs a one-shot preview callback,
 * and QrCodeReaderCallback decodes that frame in a SimpleTask with a Google Vision
 * BarcodeDetector. Afterwards it sends RUN_PREVIEW again, so the loop continues only while
 * isFragmentActive holds. onStart opens the camera once permission exists, onStop releases it, and
 * onResume and onPause wire and unwire the web view.
 */
package com.prirero.android.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ImageHelper;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.ui.elements.PrireRoWebView;
import com.prirero.android.ui.views.ScanFragmentView;
import com.prirero.android.utils.PermissionHelper;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanNavFragment extends NavFragment<WebViewNavDoc, ScanFragmentView> {
    protected static final String TAG = ScanNavFragment.class.getSimpleName();

    protected ScanFragmentView scanFragmentView;

    protected boolean hasCamera = false;
    protected boolean isCameraPermissionGranted;

    /**
     * Used to prevent queueing same code several times to activate most recently scanned
     */
    protected String lastCodeScanned = "";

    // preview is only rescheduled while the fragment is resumed
    protected boolean isFragmentActive = false;

    /**
     * The only message code the reschedule handler acts on.
     */
    public static final int RUN_PREVIEW = 1;
    protected boolean isActivationScanFragment;

    /**
     * Every URL is allowed to load. Only prirero URLs get special handling, through
     * handlePrireRoUrl.
     */
    protected PrireRoWebView.WebViewPageListener webViewPageListener = new PrireRoWebView.WebViewPageListener() {
        @Override
        public boolean checkUrlAllowed(String url) {
            return true;
        }

        @Override
        public void onPrireRoUrl(String url) {
            handlePrireRoUrl(url);
        }
    };

    /**
     * Handles a special PrireRo url to run the respective function on this fragment.
     */
    protected void handlePrireRoUrl(String url) {
        if (url == null) {
            return;
        }

        // Null URLs are ignored above. Any exception from parsing or running the function is
        // logged here and not rethrown.
        try {
            // case-sensitive
            if ("prirero".equals(Uri.parse(url).getScheme())) {
                PrireRoUri uri = PrireRoUri.parse(url);
                PrireRoFunction fn = uri.getFunction();

                // setcrosshaircolor is handled directly on the view. Any other prirero function is
                // executed against this fragment.
                if ("setcrosshaircolor".equals(uri.getAuthority())) {
                    colorizeCameraCrosshairs(fn.getParameters());
                } else {
                    fn.execute(this);
                }
            }
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to execute target url: " + url, e);
        }
    }

    private void colorizeCameraCrosshairs(Map<String, Object> params) {
        // "color" must be a String or the cast throws. When called from handlePrireRoUrl, that
        // exception is caught and logged.
        String color = (String) params.get("color");
        Object parts = params.get("for");
        scanFragmentView.colorizeCameraCrosshairs(color, parts);
    }

    protected final QrCodeReaderCallback qrCodeReaderCallback = new QrCodeReaderCallback();
    /**
     * Built once with the application context and shared by every frame task.
     */
    private final BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(CoreFragment.mApp).build();

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so handleMessage
     * and posted runnables run there. A RUN_PREVIEW that arrives after onPause, or before the view
     * exists, is ignored. That ends the capture loop until another RUN_PREVIEW arrives while the
     * fragment is active.
     */
    protected final Handler reschedulePreviewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (scanFragmentView != null && isFragmentActive) {

                if (msg.what == RUN_PREVIEW) {
                    scanFragmentView.setOneShotPreviewCallback(qrCodeReaderCallback);
                }
            }
        }
    };

    /**
     * Lets code outside the class send RUN_PREVIEW to start or restart capture.
     */
    public Handler getReschedulePreviewHandler(){
        return reschedulePreviewHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflateFragmentView(inflater, container, R.layout.fragment_scan_nav);
        scanFragmentView = new ScanFragmentView(this, getNavDoc(), fragmentView);

        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Camera presence is known here, before the view callbacks that check hasCamera run.
        hasCamera = DeviceHelper.hasCamera(PrireRoApplication.getInstance().getApplicationContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        scanFragmentView.setupViews();
        // Without a camera the preview is hidden and a dialog is shown. The camera-opening paths
        // in onStart and onConfigurationChanged are then skipped because both check hasCamera.
        if (hasCamera) {
            scanFragmentView.showCameraPreview(true);

        } else {
            scanFragmentView.showCameraPreview(false);
            scanFragmentView.displayNoCameraDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // open camera only if permission is granted
        if (hasCamera && isCameraPermissionGranted) {
            scanFragmentView.addCamera();
            scanFragmentView.showOrHideCrosshair(newConfig.orientation);
        }
    }

    @Override
    protected void onReloadTriggered() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guards the case where onCreateView never created the view.
        if (scanFragmentView == null) {
            return;
        }

        scanFragmentView.setWebViewInactive();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the null check, so the preview handler follows the lifecycle even when no
        // view exists.
        isFragmentActive = true;
        if(scanFragmentView == null) {
            return;
        }

        // An activation scan fragment leaves its web view unwired: it gets no URL listener, no
        // resume and no script load.
        if (!isActivationScanFragment) {
            scanFragmentView.setOnUrlRequestedListener(webViewPageListener);
            if (scanFragmentView.getWebView() != null) {
                scanFragmentView.getWebView().onResume();
            }
            scanFragmentView.loadJs();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cleared first so that any RUN_PREVIEW still queued is ignored and capture stops while
        // paused. Scripts are released and the listener removed, so the paused web view no longer
        // routes prirero URLs here.
        isFragmentActive = false;

        if (scanFragmentView == null) {
            return;
        }

        scanFragmentView.releaseJs();
        scanFragmentView.setOnUrlRequestedListener(null);
        if (scanFragmentView.getWebView() != null) {
            scanFragmentView.getWebView().onPause();
        }
    }

    /**
     * Return null if no webView exist.
     */
    public WebView getWebView(){
        return scanFragmentView != null ? scanFragmentView.getWebView() : null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onStart() {
        super.onStart();

        if (scanFragmentView == null) {
            return;
        }

        if (hasCamera) {
            // Runtime permission applies from Marshmallow on. Without it a request is made, and
            // the camera opens only in onGranted. Otherwise permission counts as granted, and the
            // crosshair follows the current orientation.
            if (DeviceHelper.isMarshmallow() && !AppHelper.INSTANCE.hasPermission(Manifest.permission.CAMERA)) {
                requestCameraPermission();
            } else {
                isCameraPermissionGranted = true;
                scanFragmentView.addCamera();
                scanFragmentView.showOrHideCrosshair(getResources().getConfiguration().orientation);
            }
        }
    }

    @Override
    public void onStop() {
        // release the camera before the fragment stops
        if (hasCamera) {
            scanFragmentView.releaseCamera();
        }
        super.onStop();
    }

    private void requestCameraPermission() {
        PermissionHelper.ensurePermissions(new PermissionHelper.PermissionRequestCallback() {
            @Override
            public void onGranted() {
                isCameraPermissionGranted = true;
                scanFragmentView.addCamera();
            }

            @Override
            public void onDeclined(HashMap<Boolean, List<String>> declinedPermissions) {
                // On decline isCameraPermissionGranted stays false, so onConfigurationChanged does
                // not reopen the camera.
                Toast.makeText(getActivity(), mTrHelper.find("camera_nav.no_access"), Toast.LENGTH_SHORT).show();
            }

        }, Manifest.permission.CAMERA);
    }

    private class QrCodeReaderCallback implements Camera.PreviewCallback {
        /**
         * The raw preview bytes need the preview size to become a bitmap, and a frame that fails
         * conversion is skipped. When one frame holds several codes, only the first entry of the
         * detector's array is used.
         */
        private void scanWithGoogleVision(byte[] data, Camera camera) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            Bitmap bitmap = ImageHelper.previewImageToBitmap(data, size.width, size.height);

            if (bitmap == null) {
                return;
            }

            final Frame frame = new Frame.Builder()
                    .setBitmap(bitmap)
                    .build();

            SparseArray<Barcode> barcodes = barcodeDetector.detect(frame);

            if (barcodes.size() > 0) {
                String result = barcodes.valueAt(0).rawValue;
                runScanEventsOnNewCode(result);
            }
        }

        @Override
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            new SimpleTask() {
                @Override
                protected void doInBackground() throws Exception {
                    // If the detector is not operational, the frame is skipped and a toast is
                    // posted through the handler, because Toast needs a looper thread. The task
                    // still finishes without throwing.
                    if (barcodeDetector.isOperational()) {
                        scanWithGoogleVision(data, camera);
                    } else {
                        reschedulePreviewHandler.post(() -> Toast.makeText(CoreFragment.mApp, "BarcodeDetector is NOT operational", Toast.LENGTH_SHORT).show());
                    }
                }

                @Override
                protected void onSuccess() {
                    super.onSuccess();
                    // The next one-shot frame is requested only after this frame has been
                    // processed, so this loop never decodes frames in parallel.
                    reschedulePreviewHandler.sendEmptyMessage(RUN_PREVIEW);
                }
            }.execute();
        }

        /**
         * The comparison with the previous code ignores case. "ABC" then "abc" is ignored, while
         * "ABC", "XYZ", "ABC" runs events three times. The web view is activated and the code
         * recorded before the events are dispatched on the UI thread.
         */
        private void runScanEventsOnNewCode(String result) {
            if (!lastCodeScanned.equalsIgnoreCase(result)) {
                scanFragmentView.setWebViewActive();
                lastCodeScanned = result;

                getActivity().runOnUiThread(() -> runScanEvents(lastCodeScanned));
            }
        }
    }

    protected void runScanEvents(String scanResult) {
        // The value is trimmed before use, so "result" in the Scan events carries no surrounding
        // whitespace, while lastCodeScanned keeps the untrimmed text.
        scanResult = scanResult.trim();

        RenderValues vars = new RenderValues();
        vars.put("result", scanResult);
        executeEvents(NavEvent.NavEventType.Scan, vars);
    }
}
