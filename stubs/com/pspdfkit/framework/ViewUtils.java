// Stand-in for the PDF SDK's ViewUtils, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.view.View;

import androidx.annotation.NonNull;

/** View helpers. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Lays out and redraws the view. */
    public static void refreshView(@NonNull View view) {
        view.requestLayout();
        view.invalidate();
    }
}
