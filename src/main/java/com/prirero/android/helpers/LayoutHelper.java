/*
 * Sets a view's layout height to MATCH_PARENT in three ways: by editing the view's current layout
 * params in place, by doing that and then applying padding from a Rect, or by writing the height
 * into given params and assigning them to the view.
 */
package com.prirero.android.helpers;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class LayoutHelper {

    private LayoutHelper() {}

    public static void matchParentHeight(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params == null) {
            return;
        }

        // Only the existing params object is changed; setLayoutParams is not called here, so this
        // overload requests no new layout itself.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public static void matchParentHeight(View view, Rect pad) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params == null) {
            return;
        }

        // Takes effect through the view's current params.
        matchParentHeight(view);

        view.setPadding(pad.left, pad.top, pad.right, pad.bottom);
    }

    public static void matchParentHeight(View view, ViewGroup.LayoutParams params) {
        if (params == null) {
            return;
        }

        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Assigning the params makes the view use the new height even when they were not its own
        // params before.
        view.setLayoutParams(params);
    }
}
