// Stand-in for the PDF SDK's RenderableAnnotationView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import com.pspdfkit.configuration.PdfConfiguration;

public class RenderableAnnotationView {
    public RenderableAnnotationView(Context arg0, PdfConfiguration arg1, PdfDocument arg2) { }

    public static interface OnRenderedListener {
    }
}
