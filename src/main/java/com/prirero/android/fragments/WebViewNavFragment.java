/*
 * Hosts a web view described by the nav doc, changing the window's soft input mode for the view's
 * lifetime and refreshing the page on app reload broadcasts. onCreateView builds the
 * WebViewFragmentView, attaches the URL listener and loads JS only when a nav doc exists, then
 * saves the window's soft input mode and switches to adjust-resize; onDestroyView releases that
 * JS, detaches the listener and restores the saved mode. The reload receiver turns document
 * changes and plain notifies into a full page reload, while notifications of type webview:notify
 * are passed to the page's JavaScript instead. Resume and pause toggle the view's active state
 * along with the WebView's own pause and resume.
 */
package com.prirero.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.ui.elements.PrireRoWebView;
import com.prirero.android.ui.views.WebViewFragmentView;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.events.NavEvent;

import java.util.HashMap;

/**
 * Hosts a web view described by a {@link WebViewNavDoc} and reloads it or passes
 * notification data to its JavaScript when the app receives updates.
 */
public class WebViewNavFragment extends NavFragment<WebViewNavDoc, WebViewFragmentView> {

    protected static final String TAG = WebViewNavFragment.class.getSimpleName();

    protected WebViewFragmentView view;

    /**
     * Holds the window's soft input mode from before this fragment changed it; written in
     * onCreateView, read back in onDestroyView.
     */
    private int currentSoftInputMode;

    /**
     * Notification type that is forwarded to the page rather than causing a reload.
     */
    private final String notifyWevViewBroadcast = "webview:notify";

    @NonNull
    @Override
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        // Document changes and notifies both reload the page; notification data is routed by its
        // type.
        return new AppReloadReceiver() {
            @Override
            protected void onDocumentChanged(HashMap<String, Object> changedDocument) {
                onReloadTriggered();
            }

            @Override
            protected void onNotificationData(String notificationType, HashMap<String, Object> msg) {
                WebViewNavFragment.this.onNotificationData(notificationType, msg);
            }

            @Override
            protected void onNotify() {
                WebViewNavFragment.this.onReloadTriggered();
            }
        };
    }

    private void onNotificationData(String notificationType, HashMap<String, Object> msg) {
        // Calling equals on the constant keeps a null type from throwing; example: webview:notify
        // runs runOnNotificationJs(msg), while any other type, null included, reloads.
        if(notifyWevViewBroadcast.equals(notificationType)) {
            view.runOnNotificationJs(msg);
        } else {
            onReloadTriggered();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflateFragmentView(inflater, parent, R.layout.fragment_webview_nav);

        view = new WebViewFragmentView(this, getNavDoc(), rootView);
        // The container is set before setupViews; with no nav doc the view is still built but gets
        // no listener and loads no JS.
        view.setFragmentViewContainer(parent);
        view.setupViews();

        if (getNavDoc() != null) {
            view.setOnUrlRequestedListener(new PrireRoWebViewPageListener());
            view.loadJs();
        }

        // Saving must come before setting, or the saved value would already be adjust-resize and
        // the restore would change nothing.
        saveCurrentSoftKeyboardInputMode();
        // Adjust-resize shrinks the window when the keyboard opens, so the page is laid out above
        // it.
        setSoftKeyboardInputMode();

        return view.getView();
    }

    private void restoreSoftInputMode(PrireRoActivity activity) {
        activity.getWindow().setSoftInputMode(currentSoftInputMode);
    }

    @Override
    protected void initAnalyticsTracking() {
        super.initAnalyticsTracking();

        analyticsNavEvent.setDsType(NavEvent.DsTrackingParams.FSTG.getType());
    }

    @Override
    protected void onReloadTriggered() {
        view.getWebView().reload();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(view == null) return;

        if(view.getWebView() != null) {
            // Marked active before WebView.onResume, mirroring onPause, which marks it inactive
            // before pausing.
            view.setWebViewActive();
            view.getWebView().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(view == null) return;

        view.setWebViewInactive();
        if(view.getWebView() != null) {
            view.getWebView().onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // releaseJs runs only when a nav doc exists, matching the loadJs call in onCreateView.
        if (getNavDoc() != null) {
            view.releaseJs();
        }
        view.setOnUrlRequestedListener(null);
        // Puts back the mode saved in onCreateView before the parent tears the view down.
        restoreSoftInputMode(getPrireRoActivity());
        super.onDestroyView();
    }

    public WebView getWebView() {
        // Returns null when no view has been created.
        return (view != null) ? view.getWebView() : null;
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

    private class PrireRoWebViewPageListener implements PrireRoWebView.WebViewPageListener {
        @Override
        public void onPrireRoUrl(final String url) {
            try {
                // Any exception from parsing or executing is caught and only logged, so a bad URL
                // cannot crash the page.
                PrireRoUri prireRoUri = PrireRoUri.parse(url);
                PrireRoFunction function = prireRoUri.getFunction();

                if (function != null) {
                    function.execute(WebViewNavFragment.this);
                }
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Failed to execute prirero url");
            }
        }

        @Override
        public boolean checkUrlAllowed(String url) {

            // A sign-in page may load here when its callback leads back to the app's own host
            Uri uri = Uri.parse(url);
            // A URL whose callback parameter points at the device server's host loads even if its
            // own host differs; opaque URIs such as mailto: are skipped.
            String callback = uri.isHierarchical() ? uri.getQueryParameter("callback") : null;
            if(callback != null && mApp.getDeviceServer().getHost().equals(Uri.parse(callback).getHost())) return true;

            boolean uriSchemeOk = url.startsWith("http://" + mApp.getDeviceServer().getHost())
                    || url.startsWith("https://" + mApp.getDeviceServer().getHost());

            if(uriSchemeOk) return true;

            // Other http(s) URLs load in place only when the nav doc allows redirects; otherwise
            // they open in another app and false stops the web view from loading them.
            if((getNavDoc() != null) && (url.startsWith("http"))) {

                if (getNavDoc().getWebviewRedirectAllowed()) {

                    return true;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }

            return false;
        }
    }

    private void saveCurrentSoftKeyboardInputMode() {
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();

        // Read from the activity window before setSoftKeyboardInputMode overwrites it.
        currentSoftInputMode = attrs.softInputMode;
    }

    private void setSoftKeyboardInputMode() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
