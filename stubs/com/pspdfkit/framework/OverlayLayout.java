// Stand-in for the PDF SDK's OverlayLayout, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.RectF;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import com.pspdfkit.utils.PageRect;

public abstract class OverlayLayout extends PageGroupLayout {
    public OverlayLayout(Context context) {
        super(context);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        @NonNull public final PageRect pageRect;
        public final int screenUpdateMode;
        public LayoutParams(@NonNull RectF rect, int screenUpdateMode) {
            super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.pageRect = new PageRect(rect);
            this.screenUpdateMode = screenUpdateMode;
        }

        public static class ScreenUpdateMode {
            public static final int UPDATE_SCREEN_RECT = 0;
            public static final int UPDATE_PAGE_RECT = 1;
        }
    }
}
