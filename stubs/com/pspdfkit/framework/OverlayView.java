// Stand-in for the PDF SDK's OverlayView, which is not served: the shared annotation-view stand-in,
// whose recycle keeps the annotation here.
package com.pspdfkit.framework;

import android.content.Context;
import com.pspdfkit.configuration.PdfConfiguration;

public class OverlayView extends StandInAnnotationView {
    @Override
    public void recycle() { }
    public OverlayView(Context arg0, PdfConfiguration arg1) {
        super(arg0);
    }
}
