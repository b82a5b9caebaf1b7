/*
 * Embeds web pages whose requests to the active event's database host are answered by a local
 * database request instead of the network. loadUrlWithAuthCheck registers the JavaScript bridge
 * and starts the load, and onPageFinished then wraps the page's XMLHttpRequest so each send
 * reports its method, headers and body through JsRequestsInterceptor into pendingRequestParams.
 * shouldInterceptRequest takes those parameters back out by URL and returns a LazyInputStream,
 * which runs the database request only when the WebView first reads it. Navigation to mailto:,
 * tel: and prirero-prefixed URLs is handed to intents or the page listener, and other links are
 * allowed or blocked by that listener.
 */
package com.prirero.android.ui.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.fasterxml.jackson.core.type.TypeReference;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.DbResponse;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.CharacterCodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.tuple.Pair;

import timber.log.Timber;

public class PrireRoWebView extends WebView {

    protected static final PrireRoApplication app = PrireRoApplication.getInstance();
    protected static final String TAG = PrireRoWebView.class.getSimpleName();
    public static final String CLEAR_PAGE = "about:blank";

    protected Disposable subscribe;

    /**
     * Every call reads the currently active event, so a change of active event redirects
     * interception and database reads without rebuilding the view.
     */
    private static PrireRoDatabase getEventDatabase() {
        return app.getActiveEvent().getEventDatabase();
    }

    /**
     * Holds one intercepted XMLHttpRequest between its report from JavaScript and the WebView's
     * matching resource request.
     */
    private class RequestParameters {
        private String url;
        private String method;
        private Map<String, String> headers;
        private String body;

        public RequestParameters(String url, String method, Map<String, String> headers, String body) {
            this.url = url;
            this.method = method;
            this.headers = headers;
            this.body = body;
        }

        public String getBody() {
            return body;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public String getMethod() {
            return method;
        }

        public String getUrl() {
            return url;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Exposed to page JavaScript as window.interceptor. Bridge calls arrive off the UI thread,
     * which is why pendingRequestParams is a ConcurrentHashMap.
     */
    protected class JsRequestsInterceptor {

        @JavascriptInterface
        public void interceptSend(String loadingUrl, String url, String method, String headersJson, String body) throws URISyntaxException, IOException {
            try {
                final String pageUrl = PrireRoWebView.this.url;
                if (pageUrl == null || !new URL(pageUrl).getHost().equals(getEventDatabase().getHost())) return;

                // Relative XHR URLs are resolved against the page address so the key matches the
                // absolute URL that shouldInterceptRequest receives.
                final URI fullUri = new URI(loadingUrl).resolve(new URI(url));
                final TypeReference<Map<String,String>> typeRef
                        = new TypeReference<Map<String,String>>() {};
                final Map<String, String> headers = ObjectMapperFactory.getObjectMapper().readValue(headersJson, typeRef);

                RequestParameters params = new RequestParameters(fullUri.toString(), method, headers, body);
                pendingRequestParams.put(params.getUrl(), params);
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Impossible to parse url", e);
            }
        }
    }

    /**
     * True only while the event's initial load is incomplete and the URL lies under the remote
     * host's appscripts path. Example: with event id 42, any URL starting with the remote host URL
     * followed by "/_api/v1/eid/42/appscripts/" matches until the initial load completes.
     */
    private static boolean isAppScriptUrlWhenReplicationNotComplited(String url) throws CharacterCodingException {
        PrireRoEvent event = app.getActiveEvent();

        if (event.isInitialLoadCompleted()) {
            return false;
        }

        final String appScriptCblUrl = event.getEventRemoteDatabase().getDbHostUrlBuilder().toUrlString()
                + "/_api/v1/eid/" + event.getEventId() + "/appscripts/";
        return url.startsWith(appScriptCblUrl);
    }

    /**
     * Delays the database request until the WebView first reads or closes the stream, so
     * shouldInterceptRequest can return a response at once.
     */
    private static class LazyInputStream extends InputStream {

        private final String url;

        private InputStream cblInputStream;

        private final RequestParameters requestParameters;

        public LazyInputStream(String url, RequestParameters requestParameters) {
            this.url = url;
            this.requestParameters = requestParameters;
        }

        @Override
        public void close() throws IOException {
            getCblInputStream().close();
        }

        @WorkerThread
        protected synchronized InputStream getCblInputStream() throws IOException {
            try {
                if (cblInputStream == null) {
                    cblInputStream = readCblInputStreamInfoInner(url, requestParameters);

                }
                return cblInputStream;
            } catch (IOException e) {
                throw e;
            } catch (Throwable t) {
                throw new IOException("Unable to read " + url, t);
            }
        }

        @Override
        public int read() throws IOException {
            return getCblInputStream().read();
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            return getCblInputStream().read(buffer);
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            return getCblInputStream().read(buffer, byteOffset, byteCount);
        }
    }

    @WorkerThread
    protected static InputStream readCblInputStreamInfoInner(String url, RequestParameters requestParameters) throws IOException {
        ByteArrayInputStream input = null;
        if( requestParameters != null && requestParameters.getBody() != null){
            input = new ByteArrayInputStream(requestParameters.getBody().getBytes("UTF-8"));
        }
        final String method = requestParameters != null ? requestParameters.getMethod() : "GET";
        final Map<String, String> headers = requestParameters != null ? requestParameters.getHeaders() : null;
        final UrlBuilder urlBuilder = UrlBuilder.fromUrl(new URL(url));


        // Appscript URLs are read from the device database until the initial load has finished;
        // all other URLs use the event database.
        final PrireRoDatabase prireRoDatabase = !isAppScriptUrlWhenReplicationNotComplited(url)
                ? getEventDatabase()
                : app.getActiveEvent().getDeviceDatabase();

        DbResponse response = prireRoDatabase.getRequestDbResponse(urlBuilder, method, input, headers);
        // Any status of 400 or more becomes an IOException, so the WebView sees a failed stream
        // rather than an error body.
        if (response.getStatusCode() >= 400) {
            throw new IOException("Response " + response.getStatusCode() + "/" + response.getStatusMessage() + ", url: " + url);
        }
        return response.getResponseInputStream();
    }

    protected class PrireRoWebViewClient extends WebViewClient {

        /**
         * Returning true tells the WebView the URL is handled here and must not load. Returning
         * false lets it load normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Safety check
            if (url == null) return false;

            // Make mailto: links open outside
            if (url.startsWith("mailto:")) {

                // A mailto URL that cannot be parsed returns false, leaving the WebView to deal
                // with the link itself.
                try {

                    MailTo mt = MailTo.parse(url);
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    String emailEncoding = "text/plain";
                    String recipient[] = {mt.getTo()};
                    emailIntent.setType(emailEncoding);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipient);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
                    emailIntent.putExtra(android.content.Intent.EXTRA_CC, mt.getCc());
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());

                    // While the app is visible the intent starts from the current activity.
                    // Otherwise it starts from the view's context.
                    if (app.isVisible()) {
                        app.getCurrentActivity().startActivityForResult(emailIntent, 27083);
                    } else {
                        getContext().startActivity(emailIntent);
                    }

                    // We have handled this selection
                    return true;


                } catch (Exception e) {

                    PrireRoLog.e(TAG, "Unable to parse mailto url! :: " + url);
                    return false;
                }

            }


            // Make phone links open outside
            if (url.startsWith("tel:")) {

                Intent phoneIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (app.isVisible()) {
                    app.getCurrentActivity().startActivityForResult(phoneIntent, 27083);
                } else {
                    getContext().startActivity(phoneIntent);
                }

                // We have handled this selection
                return true;

            }

            // Handle prirero:// scheme differently
            if (url.startsWith("prirero")) {

                // Any URL beginning with "prirero" is passed to the listener and never loaded,
                // even when no listener is set.
                final WebViewPageListener listener = ((PrireRoWebView) view).getOnUrlRequestedListener();
                if (listener != null) {
                    listener.onPrireRoUrl(url);
                }

                // We have handled this selection
                return true;

            }
            // Send url to listener

            try {

                final WebViewPageListener listener = ((PrireRoWebView) view).getOnUrlRequestedListener();
                // The listener's answer is negated because true here means blocked. If the
                // listener throws, the code falls through to the default of allowing the load.
                if (listener != null) {

                    // Return false/true depending on listener outcome
                    // by default all urls are ok
                    return !listener.checkUrlAllowed(url);
                }

            } catch (Exception e) {

                PrireRoLog.w(TAG, "Unable to execute listener!", e);

            }

            // By default all links are allowed, there should always be a listener
            return false;
        }


        /**
         * Order matters: the XHR wrappers are injected first, then the URL that interceptSend
         * checks against the database host is stored, then the progress listener is notified, and
         * finally the page hooks run.
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            injectJs();

            PrireRoWebView.this.setUrl(url);
            setPageLoaded(true);
            loadInitialJavascript();

        }

        /**
         * Derives the type from the file extension alone. For example, "logo.png" gives
         * "image/png", and an unknown extension gives null.
         */
        private String getMimeType(String url) {
            String type = null;
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            return type;
        }

        /**
         * SVG URLs are given "image/svg+xml" directly. For every other URL the type is null, and
         * the caller falls back to the extension lookup.
         */
        private Pair<InputStream, String> getLazyStream(final String url, final RequestParameters requestParameters) {


            Pair<InputStream, String> result;

            final String responseMimeType;
            if (url.endsWith(".svg")) {
                responseMimeType = "image/svg+xml";
            } else {
                responseMimeType = null;
            }

            result = Pair.of((InputStream)new LazyInputStream(url, requestParameters), responseMimeType);

            return result;
        }

        /**
         * Resource loads with the prirero prefix reach the listener just as navigations do, so
         * embedded references to that scheme are reported too.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            if (url != null && url.startsWith("prirero")) {
                // Handle prirero:// scheme differently
                final WebViewPageListener listener = ((PrireRoWebView) view).getOnUrlRequestedListener();
                if (listener != null) {
                    listener.onPrireRoUrl(url);
                }
            } else {
                super.onLoadResource(view, url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (NetworkHelper.PrireRoHttpClientFactory.shouldDisableCertificateValidation(error.getUrl())) {
                handler.proceed();
            }
        }

        /**
         * Only requests to the event database host that do not match the data/base64 pattern are
         * served locally. Requests to other hosts go through the default handling. Any exception
         * is logged and returns null, which lets the WebView load the URL itself.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            try {
                final String urlHost = new URL(url).getHost();

                if (urlHost.equals(getEventDatabase().getHost()) && !url.matches(".*data.+base64.+")) {
                    WebResourceResponse response = null;

                    // The lookup uses the URL exactly as received, before any fragment is
                    // stripped, and removing the entry means each set of recorded parameters is
                    // used once.
                    RequestParameters requestParameters = pendingRequestParams.remove(url);

                    if (url.contains("#")) {
                        url = url.split("#")[0];
                    }
                    if (url.substring(url.length() - 1).equals("?")) {
                        url = url.substring(0, url.length() - 1);
                    }

                    // The database request and the MIME lookup both use the percent-decoded
                    // address.
                    final String decodedUrl = URLDecoder.decode(url, "UTF-8");
                    final String mimeType = getMimeType(decodedUrl);

                    Pair<InputStream, String> responseData = getLazyStream(decodedUrl, requestParameters);

                    // A type chosen by getLazyStream takes precedence over the extension lookup.
                    // Every response is declared as UTF-8.
                    if (responseData.getRight() == null) {
                        response = new WebResourceResponse(mimeType, "UTF-8", responseData.getLeft());
                    } else {
                        response = new WebResourceResponse(responseData.getRight(), "UTF-8", responseData.getLeft());
                    }
                    return response;
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to process url: " + url, e);
                return null;
            }

        }

    }

    /**
     * Scripts that loadInitialJavascript runs after each finished page; null means the step is
     * skipped.
     */
    protected String didAppearJs;
    protected String onLoadJs;

    // http url of web view user interact with
    protected String url;

    protected LoadProgressListener progressListener;

    protected void setUrl(String url) {
        this.url = url;
    }

    public interface LoadProgressListener {
        void onLoadFinished();
    }

    protected Map<String, String> headers;

    protected WebViewPageListener webViewPageListener;

    protected boolean pageLoaded = false;
    protected boolean active = false;

    /**
     * Keyed by the absolute XHR URL including its fragment. Entries are filled by the JavaScript
     * bridge thread and consumed by shouldInterceptRequest.
     */
    protected Map<String, RequestParameters> pendingRequestParams = new ConcurrentHashMap<>();

    protected class PrireRoChromeClient extends WebChromeClient {

        /**
         * Returning true marks the message as handled after it is written to the app log.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            PrireRoLog.i(TAG, "[console message]: " + cm.message());
            return true;
        }

        /**
         * Every prompt() is confirmed at once without showing a dialog.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            result.confirm();
            return true;
        }

    }

    protected void checkHttpAuth(String url) {
        try {
            URL page = new URL(url);
            String protocol = "";
            String authParams[] = page.getUserInfo().split(":");
            if (page.getProtocol().equals("http")) {
                protocol = ":80";
            } else if (page.getProtocol().equals("https")) {
                protocol = ":443";
            }

            this.setHttpAuthUsernamePassword(
                    page.getHost() + protocol
                    , "server"
                    , authParams[0]
                    , authParams[1]
            );
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Unable to apply auth params");
        }
    }

    /**
     * Both shorter constructors chain to the three-argument one, so initialize runs exactly once
     * per instance.
     */
    public PrireRoWebView(Context context) {
        this(context, null);
    }

    public PrireRoWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public PrireRoWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Page caching is turned off, so every load requests content again, and text zoom is fixed at
     * 100 so the system font scale does not resize page text.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initialize() {

        setWebChromeClient(new PrireRoChromeClient());
        setWebViewClient(new PrireRoWebViewClient());
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setTextZoom(100);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setDomStorageEnabled(true);

        setFocusable(true);
        setFocusableInTouchMode(true);

        setHapticFeedbackEnabled(true);

        setOnTouchListener(
                new OnTouchListener() {

                    // Taking focus on press and release lets page inputs receive the keyboard.
                    // Returning false leaves the touch to the WebView's own handling.
                    @Override
                    public boolean onTouch(View v, MotionEvent ev) {

                        // Request correct focus
                        try {

                            final int action = ev.getAction();
                            if (action == MotionEvent.ACTION_DOWN
                                    || action == MotionEvent.ACTION_UP) {

                                if (!v.hasFocus()) {
                                    v.requestFocus();
                                }

                            }

                        } catch (Exception e) {

                            PrireRoLog.w(TAG, "Failed to request focus from webview");

                        }

                        return false;
                    }
                }
        );
        setClickable(true);

        // enable debugging in debug/prod mode
        boolean isDebugEnabled = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("debugInProduction", false);
        PrireRoWebView.setWebContentsDebuggingEnabled(isDebugEnabled);
    }

    /**
     * Each wrapper checks for its saved original first, so a repeated injection on the same page
     * does not wrap twice. open appends a random fragment so that two requests to the same address
     * get different keys. send reports to the interceptor before calling the real send, so the
     * parameters are stored before the WebView asks for the resource.
     */
    private void injectJs() {
        String js = "javascript:if(!XMLHttpRequest.prototype.reallyOpen) {"
                + "XMLHttpRequest.prototype.reallyOpen=XMLHttpRequest.prototype.open;"
                + "XMLHttpRequest.prototype.open=function(method,url,async,user,password){"
                + "this._url = url + '#spotmefix' + Math.random();"
                + " this._headers={};"
                + " this._method = method;"
                + " this.reallyOpen(method,this._url,async,user,password);"
                + "}}";
        loadUrl(js);

        js = "javascript:if(!XMLHttpRequest.prototype.reallySetRequestHeader) {"
                + "XMLHttpRequest.prototype.reallySetRequestHeader=XMLHttpRequest.prototype.setRequestHeader;"
                + "XMLHttpRequest.prototype.setRequestHeader=function(key, value){"
                + "this._headers[key]=value;"
                + " this.reallySetRequestHeader(key, value);"
                + "}}";
        loadUrl(js);

        js = "javascript:if(!XMLHttpRequest.prototype.reallySend) {"
                + "XMLHttpRequest.prototype.reallySend=XMLHttpRequest.prototype.send;"
                + "XMLHttpRequest.prototype.send=function(body){"
                + "window.interceptor.interceptSend(location.href, this._url, this._method, JSON.stringify(this._headers), body);"
                + "this.reallySend(body);"
                + "}}";
        loadUrl(js);
    }

    public WebViewPageListener getOnUrlRequestedListener() {
        return webViewPageListener;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public boolean isActive() {

        return active;
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    /**
     * Hooks run in the fixed order will-appear, on-load, then did-appear.
     */
    public void loadInitialJavascript() {
        if (willAppearJs != null) {
            loadJavascript(willAppearJs);
        }

        if (onLoadJs != null) {
            loadJavascript(onLoadJs);
        }

        if (didAppearJs != null) {
            loadJavascript(didAppearJs);
        }
    }

    /**
     * Results are discarded because no callback is given.
     */
    public void loadJavascript(String js) {
        evaluateJavascript(js, null);
    }

    /**
     * The interceptor must be registered before loadUrl, because the injected send calls
     * window.interceptor on the page that is about to load.
     */
    public void loadUrlWithAuthCheck(String url, Map<String, String> headers) {

        String urlEventuallyReplaced = replaceLocalhostInUrlEventually(url);

        // Apply http auth if needed
        checkHttpAuth(urlEventuallyReplaced);

        PrireRoWebView.this.headers = headers;

        addJavascriptInterface(new JsRequestsInterceptor(), "interceptor");

        if (headers != null) {
            loadUrl(urlEventuallyReplaced, headers);
        } else {
            loadUrl(urlEventuallyReplaced);
        }
    }

    /**
     * The real pause is delayed by three seconds on the main thread, so a resume within that time
     * cancels it and the page keeps running.
     */
    @Override
    public void onPause() {
        subscribe = Completable
                .fromAction(() -> {
                })
                .delay(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    super.onPause();
                    Timber.i("Webview is paused, updates of ui are disabled until next resume");
                });
    }

    @Override
    public void onResume() {
        // Disposing the pending delayed pause stops it from firing after this resume.
        if (subscribe != null) {
            subscribe.dispose();
        }
        super.onResume();
    }

    @VisibleForTesting
    public String replaceLocalhostInUrlEventually(String url) {
        if (url.startsWith("http://localhost")) {
            return url.replaceFirst("http://localhost", "http://0.0.0.0:54236");
        } else {
            return url;
        }
    }

    /**
     * Only a transition to loaded notifies the progress listener. Clearing the flag is silent.
     */
    protected void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;

        if (pageLoaded && progressListener != null) {
            progressListener.onLoadFinished();
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDidAppearJs(String js) {
        didAppearJs = js;
    }

    /**
     * Javascript to be ran on personal spot page will appear event
     */
    protected String willAppearJs;


    public void setOnLoadJs(String js) {
        onLoadJs = js;
    }

    public void setOnUrlRequestedListener(WebViewPageListener listener) {
        this.webViewPageListener = listener;
    }

    public void setProgressListener(LoadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setWillAppearJs(String js) {
        willAppearJs = js;
    }

    /**
     * Loads the blank page through super.loadUrl and resets the loaded flag and scroll position to
     * the top.
     */
    @Override
    public void clearView() {
        super.loadUrl(CLEAR_PAGE);
        setPageLoaded(false);
        setScrollX(0);
        setScrollY(0);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * checkUrlAllowed returning true lets the WebView navigate. onPrireRoUrl receives
     * prirero-prefixed URLs from both navigations and resource loads.
     */
    public interface WebViewPageListener {
        public boolean checkUrlAllowed(String url);

        public void onPrireRoUrl(String url);
    }

}
