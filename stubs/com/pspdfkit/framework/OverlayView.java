// Stand-in for the PDF SDK's OverlayView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;

public class OverlayView {
    public void prepareForDisplay() { }
    public void layout(int arg0, int arg1, int arg2, int arg3) { }
    public void measure(int arg0, int arg1) { }
    public void recycle() { }
    public Object getLayoutParams() { return null; }
    public void applyMatrix(Matrix arg0, float arg1) { }
    public void setAnnotation(FreeTextAnnotation arg0) { }
    public OverlayView(Context arg0, PdfConfiguration arg1) { }
}
