/*
 * Empties the shared WebViewPool singleton. The fragment argument is not used.
 */
package com.prirero.android.functions;

import androidx.fragment.app.Fragment;

import com.prirero.android.utils.WebViewPool;

public class FlushWebViewsPoolFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment currentFragment) {
        WebViewPool.getInstance().flush();
    }
}
