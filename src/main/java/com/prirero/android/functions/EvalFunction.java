/*
 * Takes the "js" parameter and loads it as a javascript: URL. It prefers the WebView in the scan
 * container and falls back to the general webview container.
 */
package com.prirero.android.functions;

import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.prirero.android.R;
import com.prirero.android.utils.PrireRoLog;

/**
 * Evaluates JavaScript in the WebView held by the activity's webview container
 */

class EvalFunction extends PrireRoFunction {

    @Override
    public void execute(Fragment fragment) {

        final String js = (String) getParameters().get("js");

        try {
            ViewGroup mCurrentView = fragment.getActivity().findViewById(R.id.scan_webview_container);
            if (mCurrentView == null) {
                mCurrentView = fragment.getActivity().findViewById(R.id.webview_container);
            }
            if (mCurrentView != null) {
                // Expects the WebView to be the container's first child.
                WebView view = (WebView) mCurrentView.getChildAt(0);
                view.loadUrl("javascript:" + js);
            }
        } catch (NullPointerException e) {
            // Covers a fragment with no activity and a container with no child, since
            // getChildAt(0) then returns null.
            PrireRoLog.e(EvalFunction.class.getSimpleName(), "Impossible to execute eval function: ", e);
        }

    }
}
