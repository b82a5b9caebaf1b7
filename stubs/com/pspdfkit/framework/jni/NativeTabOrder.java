// Stand-in for the PDF SDK's NativeTabOrder, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/** Widget ids in tab order. */
public final class NativeTabOrder {
    @Nullable final ArrayList<Integer> mWidgetIDs;

    public NativeTabOrder(@Nullable ArrayList<Integer> widgetIDs) {
        this.mWidgetIDs = widgetIDs;
    }

    @Nullable
    public ArrayList<Integer> getWidgetIDs() {
        return mWidgetIDs;
    }
}
