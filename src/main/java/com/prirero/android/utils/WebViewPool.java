/*
 * Keeps a process-wide pool of web views keyed by a (hash code, URL) pair, so a view can be
 * detached from its old parent and reused instead of being built and loaded again. getWebView
 * either returns a pooled view or creates one and loads the URL. It loads with server auth headers
 * when the caller passed none and the URL lies under the active event's node URL. flush hands
 * every pooled view to a main-thread handler for teardown and empties the map. getInstance lazily
 * creates the single instance under the class lock.
 */
package com.prirero.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.ViewGroup;

import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.ui.elements.PrireRoWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebViewPool {

    public static final String TAG = WebViewPool.class.getSimpleName();

    private static WebViewPool mInstance = null;
    protected Map<Pair<Integer, String>, PrireRoWebView> mWebViewList = new HashMap<>();
    protected static PrireRoApplication mApp = PrireRoApplication.getInstance();
    // Clears, detaches and destroys inactive web views on the main thread.
    private Handler mWebViewClearHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            PrireRoWebView webView = (PrireRoWebView) message.obj;
            // A view still marked active is left alone, so flushing it while in use neither clears
            // nor destroys it.
            if (webView.isActive()) {
                return;
            }
            webView.clearCache(false);
            webView.clearView();
            if (webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    };

    public static synchronized WebViewPool getInstance() {
        if (mInstance == null) {
            mInstance = new WebViewPool();
        }

        return mInstance;
    }

    protected PrireRoWebView createNewWebView(Context context) {
        return new PrireRoWebView(context);
    }

    public void flush() {
        // entrySet is a live view of the map, so clearing it below empties the pool itself, while
        // teardown happens later when each message is handled.
        Set<Map.Entry<Pair<Integer, String>, PrireRoWebView>> webViewEntries = mWebViewList.entrySet();
        for (Map.Entry<Pair<Integer, String>, PrireRoWebView> webView : webViewEntries) {
            PrireRoWebView view = webView.getValue();

            mWebViewClearHandler.obtainMessage(0, view).sendToTarget();
        }
        webViewEntries.clear();
    }

    public PrireRoWebView getWebView(Context context, String url, Map<String, String> httpHeaders, boolean usePool, int webViewHashCode) {
        PrireRoEvent activeEvent = mApp.getActiveEvent();

        // Throws if no event is active, so web views may only be requested after the application
        // has an active event.
        Verify.verifyNotNull(activeEvent, "Cannot create a PrireroWebView, active event is NULL");
        String eventUrl = activeEvent.getNodeUrl();

        // The key pairs the caller's hash code with the URL, so the same hash code with a
        // different URL misses and maps to a separate entry.
        PrireRoWebView wb = mWebViewList.get(new Pair<>(webViewHashCode, url));

        // A pooled view is returned without reloading. When usePool is false, any pooled entry is
        // ignored and a fresh view is built but not stored.
        if (usePool && wb != null) {
            if (wb.getParent() != null) {
                // We need to remove the PrireRoWebView from it's previous location.
                ViewGroup parent = (ViewGroup) wb.getParent();
                parent.removeView(wb);
            }

        } else {
            wb = createNewWebView(context);
            // Auth headers are computed only if none were given, the URL starts with the event's
            // node URL, and the event has an auth key. Otherwise the given headers, possibly null,
            // are used.
            if (httpHeaders == null && eventUrl != null && url.startsWith(eventUrl) && activeEvent.hasAuthKey()) {
                wb.loadUrlWithAuthCheck(url, NetworkHelper.getServerAuthHeaders(url, activeEvent));
            } else {
                wb.loadUrlWithAuthCheck(url, httpHeaders);
            }
            if (usePool) {
                //The WebView is not in the list so we add it and return it.
                if (!mWebViewList.containsKey(webViewHashCode)) {
                    mWebViewList.put(new Pair<>(webViewHashCode, url), wb);
                } else {
                    wb = mWebViewList.get(webViewHashCode);
                }
            }
        }

        return wb;
    }

}
