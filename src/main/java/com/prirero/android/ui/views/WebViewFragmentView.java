package com.prirero.android.ui.views;

import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Strings;
import com.prirero.android.fragments.WebViewNavFragment;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.utils.RenderValues;

import java.util.HashMap;

/**
 * View of {@link WebViewNavFragment}: a web page with the nav's scripts, whose loading times are
 * tracked by the fragment.
 */
public class WebViewFragmentView extends BaseWebViewFragmentView<WebViewNavFragment> {

    /**
     * Null until setFragmentViewContainer runs after construction.
     */
    private ViewGroup fragmentViewContainer;

    public WebViewFragmentView(WebViewNavFragment fragment, WebViewNavDoc navDoc, View view) {
        super(fragment, navDoc, view);
    }

    /**
     * The container the fragment's view is placed in; kept with the view so the page can be
     * reached from the nav's container.
     */
    public void setFragmentViewContainer(ViewGroup fragmentViewContainer) {
        this.fragmentViewContainer = fragmentViewContainer;
    }

    /**
     * Runs the nav's notification script, rendered with the notification's data, on the page.
     * Does nothing when the nav has no such script.
     */
    public void runOnNotificationJs(HashMap<String, Object> msg) {
        final String template = navDoc.getOnNotificationJsTemplate();
        // Without a template or a web view the notification is dropped; it is not kept for later.
        if (Strings.isNullOrEmpty(template) || getWebView() == null) {
            return;
        }
        // The template sees the common render values with the notification's fields on top.
        final RenderValues values = new RenderValues();
        // A null message renders the template with the common values only.
        if (msg != null) {
            values.putAll(msg);
        }
        getWebView().loadJavascript(MustacheHelper.execute(template, values));
    }

    @Override
    protected void onLoadingStarted(String url) {
        getNavFragment().loadingStarted(url);
    }

    @Override
    protected void onLoadingFinished() {
        getNavFragment().loadingFinished();
    }
}
