// Stand-in for the PDF SDK's RenderableAnnotationView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import androidx.annotation.Nullable;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;

public class RenderableAnnotationView extends StandInAnnotationView {
    public RenderableAnnotationView(Context arg0, PdfConfiguration arg1, PdfDocument arg2) {
        super(arg0);
    }
    @Nullable private OnRenderedListener onRenderedListener;
    private boolean refreshBoundingBoxAfterRendering = true;
    public void setOnRenderedListener(@Nullable OnRenderedListener listener) {
        this.onRenderedListener = listener;
    }
    public void setRefreshBoundingBoxAfterRendering(boolean refresh) {
        this.refreshBoundingBoxAfterRendering = refresh;
    }

    public static interface OnRenderedListener {
        void onRendered();
    }
}
