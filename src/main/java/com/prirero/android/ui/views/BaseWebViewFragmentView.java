package com.prirero.android.ui.views;

import android.view.View;

import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.ui.elements.PrireRoWebView;
import com.prirero.android.utils.RenderValues;

import java.util.HashMap;
import java.util.Map;

/**
 * View half of the navs that show a {@link WebViewNavDoc} page in a {@link PrireRoWebView}
 * (web view, scan and VR navs).
 * <p>
 * The page's scripts follow the nav's visibility: {@link #loadJs()} is called when the nav
 * appears. The first time it loads the page, whose will-appear, on-load and did-appear scripts
 * the web view runs when the page has finished; on later calls the page stays and only the
 * appear scripts run again. {@link #releaseJs()} runs the disappear scripts.
 * <p>
 * A layout without a web view (R.id.webview) is allowed: every web view call is then skipped.
 */
public abstract class BaseWebViewFragmentView<F extends NavFragment> extends NavFragmentView<WebViewNavDoc, F> {

    protected final WebViewHolder webViewHolder;

    protected BaseWebViewFragmentView(F navFragment, WebViewNavDoc navDoc, View view) {
        super(navFragment, navDoc, view);
        webViewHolder = new WebViewHolder(view);
    }

    /**
     * Null when the layout has no web view.
     */
    @Nullable
    public PrireRoWebView getWebView() {
        return webViewHolder.webView;
    }

    @Override
    public WebViewHolder getViewHolder() {
        return webViewHolder;
    }

    @Override
    public void setupViews() {
        if (getWebView() != null) {
            // The progress bar is hidden before subclasses learn the page has finished.
            getWebView().setProgressListener(() -> {
                hideProgressBar();
                onLoadingFinished();
            });
        }
        // The activation scan runs without a nav doc, so it has no toolbar to set up.
        if (navDoc != null) {
            setupToolBar();
        }
        themeViews();
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        themeToolBar();
        Themer.themeBackgroundView("view", getView(), getNavThemeDirectives());
    }

    public void setOnUrlRequestedListener(@Nullable PrireRoWebView.WebViewPageListener listener) {
        if (getWebView() != null) {
            getWebView().setOnUrlRequestedListener(listener);
        }
    }

    /**
     * The nav appears: loads the page the first time, otherwise runs the appear scripts on the
     * loaded page.
     */
    public void loadJs() {
        final PrireRoWebView webView = getWebView();
        if (webView == null || navDoc == null) {
            return;
        }

        // The scripts are rendered and handed over on every appearance, so a page still loading
        // runs the current ones when it finishes.
        webView.setWillAppearJs(renderJs(navDoc.getWillAppearJs()));
        webView.setOnLoadJs(renderJs(navDoc.getOnLoadJs()));
        webView.setDidAppearJs(renderJs(navDoc.getDidAppearJs()));

        // On a page already loaded the on-load script does not run again; only the appear scripts
        // do.
        if (webView.isPageLoaded()) {
            runJs(navDoc.getWillAppearJs());
            runJs(navDoc.getDidAppearJs());
        } else if (!Strings.isNullOrEmpty(navDoc.getUrl())) {
            // The URL and the headers are rendered with the same values.
            final RenderValues renderValues = new RenderValues();
            final String url = MustacheHelper.execute(navDoc.getUrl(), renderValues);
            // Hidden again by the progress listener set in setupViews.
            showProgressBar();
            onLoadingStarted(url);
            webView.loadUrlWithAuthCheck(url, renderHeaders(renderValues));
        }
    }

    /**
     * The nav disappears: runs the disappear scripts on the loaded page.
     */
    public void releaseJs() {
        final PrireRoWebView webView = getWebView();
        // A page that has not finished loading gets no disappear scripts.
        if (webView == null || navDoc == null || !webView.isPageLoaded()) {
            return;
        }
        runJs(navDoc.getWillDisappearJs());
        runJs(navDoc.getDidDisappearJs());
    }

    public void setWebViewActive() {
        if (getWebView() != null) {
            getWebView().setActive(true);
        }
    }

    public void setWebViewInactive() {
        if (getWebView() != null) {
            getWebView().setActive(false);
        }
    }

    /**
     * Called when the page starts loading; the navs that track loading times override it.
     */
    protected void onLoadingStarted(String url) {
    }

    /**
     * Called when the page has finished loading.
     */
    protected void onLoadingFinished() {
    }

    protected void runJs(@Nullable String js) {
        // Rendered here, so callers pass the raw template.
        final String rendered = renderJs(js);
        if (getWebView() != null && rendered != null) {
            getWebView().loadJavascript(rendered);
        }
    }

    /**
     * Scripts are mustache templates; null and empty scripts give null (nothing to run).
     */
    @Nullable
    protected String renderJs(@Nullable String js) {
        if (Strings.isNullOrEmpty(js)) {
            return null;
        }
        return MustacheHelper.execute(js, new RenderValues());
    }

    /**
     * Header names and values of the nav doc are templates too; no headers gives null, so the
     * web view loads the page plainly.
     */
    @Nullable
    private Map<String, String> renderHeaders(RenderValues renderValues) {
        // Both header names and values are rendered; names that render alike keep the value met
        // last.
        final Map<String, Object> requestHeaders = navDoc.getRequestHeaders();
        if (requestHeaders.isEmpty()) {
            return null;
        }
        final Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, Object> header : requestHeaders.entrySet()) {
            // Values pass through String.valueOf, so numbers and booleans become their text and a
            // null value becomes "null".
            headers.put(MustacheHelper.execute(header.getKey(), renderValues),
                    MustacheHelper.execute(String.valueOf(header.getValue()), renderValues));
        }
        return headers;
    }

    public static class WebViewHolder extends NavFragmentView.NavFragmentViewHolder {
        @Nullable
        protected final PrireRoWebView webView;

        public WebViewHolder(View view) {
            super(view);
            // Null when the layout has no R.id.webview.
            webView = view.findViewById(R.id.webview);
        }

        @Override
        public View getView() {
            return view;
        }
    }
}
