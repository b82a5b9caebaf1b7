/*
 * Runs a web page in full-screen landscape with the system bars hidden, and asks for camera access
 * each time the fragment starts. onCreateView locks the orientation, sets the fullscreen flag and
 * builds the VrFragmentView with a page listener; onDestroy undoes the orientation, flag and bar
 * changes. The listener decides which URLs the web view may load and runs prirero URLs as
 * functions on this fragment, while the load start and finish callbacks feed the analytics event.
 * onStart requests the camera and onStop calls releaseCamera, so the two are paired across every
 * start and stop.
 */
package com.prirero.android.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.prirero.android.R;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.bottombar.BottomNavUtils;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.ui.elements.PrireRoWebView;
import com.prirero.android.ui.views.VrFragmentView;
import com.prirero.android.utils.PermissionHelper;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.events.NavEvent;

import java.util.HashMap;
import java.util.List;

/**
 * Shows a web view in full-screen landscape mode and asks for camera access
 * so that the page can use the camera.
 */
public class VrNavFragment extends NavFragment<WebViewNavDoc, VrFragmentView> {

    private static final int PERMISSION_REQUEST_CAMERA = 9896;
    protected VrFragmentView mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflateFragmentView(inflater, parent, R.layout.fragment_vr_nav);

        // Orientation and the fullscreen flag belong to the host activity, so they outlive this
        // fragment unless onDestroy resets them.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Immersive sticky lets a swipe show the bars briefly before they hide again.
        hideSystemUI();

        mView = new VrFragmentView(this, getNavDoc(), rootView);
        // Every URL the web view requests passes through this listener, which decides whether it
        // loads and intercepts prirero URLs.
        mView.setOnUrlRequestedListener(new PrireRoWebViewPageListener());

        return mView.getView();
    }

    @Override
    protected void initAnalyticsTracking() {
        super.initAnalyticsTracking();

        analyticsNavEvent.setDsType(NavEvent.DsTrackingParams.FSTG.getType());
    }

    @Override
    public void setNavMenu() {
        super.setNavMenu();
        // The action bar is hidden after the parent builds the nav menu, so the page fills the
        // screen.
        getActionBar().hide();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returns early when no view has been built yet.
        if(mView == null) return;

        if(mView.getWebView() != null) {
            mView.getWebView().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mView.getWebView() != null) {
            mView.getWebView().onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mView.releaseJs();
        mView.setWebViewInactive();
        // Setting visibility to 0 clears every flag set in hideSystemUI, bringing the bars back.
        showSystemUI();

        // Unspecified hands orientation back to the activity's normal behaviour.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onDestroyView() {
        // Detaching the listener stops URL callbacks from reaching this fragment once its view is
        // gone.
        mView.setOnUrlRequestedListener(null);
        // Passes BottomNavUtils.onNavigationUpdated to AppHelper.onActivityVisible so bottom
        // navigation is updated when the activity is visible.
        AppHelper.INSTANCE.onActivityVisible(BottomNavUtils::onNavigationUpdated);
        super.onDestroyView();
    }

    @Override
    protected void onReloadTriggered() {
        if (getWebView() != null) {
            getWebView().reload();
        }
    }

    /**
     * Returns null when no view has been created.
     */
    public WebView getWebView() {
        return (mView != null) ? mView.getWebView() : null;
    }

    public void loadingFinished() {
        trackDsLoadFinished();
    }

    public void loadingStarted(String url) {
        // The URL is stored on the event before the start is tracked, so the tracked start carries
        // it.
        analyticsNavEvent.setRequestUrl(url);
        trackDsLoadStart();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the camera is requested again after each stop that released it.
        requestCameraPermission();
    }

    @Override
    public void onStop() {
        super.onStop();

        mView.releaseCamera();
    }

    private void hideSystemUI() {
        final int settings = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        View decorView = getActivity().getWindow().getDecorView();
        decorView.setSystemUiVisibility(settings);
    }

    private void showSystemUI() {
        View decorView = getActivity().getWindow().getDecorView();
        decorView.setSystemUiVisibility(0);
    }

    /**
     * Decides which URLs the web view may load and executes PrireRo URLs
     * as functions on this fragment.
     */
    class PrireRoWebViewPageListener implements PrireRoWebView.WebViewPageListener {
        @Override
        public void onPrireRoUrl(final String url) {
            try {
                // Any exception from parsing or executing is caught and only logged, so a bad URL
                // cannot crash the page.
                PrireRoUri prireRoUri = PrireRoUri.parse(url);
                PrireRoFunction function = prireRoUri.getFunction();

                // URLs that map to no function are ignored.
                if (function != null) {
                    function.execute(VrNavFragment.this);
                }
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Failed to execute prirero url");
            }
        }

        @Override
        public boolean checkUrlAllowed(String url) {

            // A sign-in page may load here when its callback leads back to the app's own host
            Uri uri = Uri.parse(url);
            // Opaque URIs such as mailto: have no query, so only hierarchical ones are checked; a
            // URL whose callback parameter points at the device server's host loads even if its
            // own host differs.
            String callback = uri.isHierarchical() ? uri.getQueryParameter("callback") : null;
            if(callback != null && mApp.getDeviceServer().getHost().equals(Uri.parse(callback).getHost())) return true;

            boolean uriSchemeOk = url.startsWith("http://" + mApp.getDeviceServer().getHost())
                    || url.startsWith("https://" + mApp.getDeviceServer().getHost());

            if(uriSchemeOk) return true;

            // Other http(s) URLs load in place only when the nav doc allows redirects; otherwise
            // they go to another app via ACTION_VIEW and false stops the web view from loading
            // them. Non-http URLs, or a null nav doc, just return false.
            if((getNavDoc() != null) && (url.startsWith("http"))) {

                if (getNavDoc().getWebviewRedirectAllowed()) {

                    return true;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Started for a result with its own request code, where WebViewNavFragment
                    // uses a plain startActivity.
                    startActivityForResult(intent, 27083);
                }
            }

            return false;
        }
    }

    private void requestCameraPermission() {
        String[] permissions = new String[] { Manifest.permission.CAMERA };

        // On grant the view adds a camera; on decline a short toast shows the translated
        // camera_nav.no_access text.
        PermissionHelper.ensurePermissions(new PermissionHelper.PermissionRequestCallback() {
            @Override
            public void onGranted() {
                addCamera();
            }

            @Override
            public void onDeclined(HashMap<Boolean, List<String>> repliesNeeded) {
                Toast.makeText(VrNavFragment.this.getActivity(), mTrHelper.find("camera_nav.no_access"), Toast.LENGTH_SHORT).show();
            }
        }, permissions);
    }

    public void addCamera() {
        // Does nothing when no view exists.
        if(mView != null) {
            mView.addCamera();
        }
    }
}
