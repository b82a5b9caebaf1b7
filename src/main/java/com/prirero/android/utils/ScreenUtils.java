package com.prirero.android.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Conversions between density independent pixels and screen pixels.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Turns a size in dp into pixels for the screen density of the given context, rounded to the
     * nearest pixel, e.g. 30dp is 90px at density 3. A null context uses the system density.
     */
    public static int pxFromDp(Context context, int dp) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        float density = resources.getDisplayMetrics().density;
        // Rounds half up: 1dp at density 1.5 is 1.5, which gives 2px, and -1.5 gives -1px.
        return Math.round(dp * density);
    }
}
