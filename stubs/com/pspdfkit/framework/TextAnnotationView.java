// Stand-in for the PDF SDK's TextAnnotationView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;

public class TextAnnotationView {
    public void applyMatrix(Matrix arg0, float arg1) { }
    public void setUseAlpha(boolean arg0) { }
    public void setDrawBackground(boolean arg0) { }
    public int getAnnotationBackgroundColor() { return 0; }
    public boolean rotated;
    public void setScaleX(float arg0) { }
    public void setScaleY(float arg0) { }
    public void measure(int arg0, int arg1) { }
    public Object setViewListener(AnnotationViewListener<FreeTextAnnotation> arg0) { return null; }
    public Object getLayoutParams() { return null; }
    public boolean isModified() { return false; }
    public void prepareForDisplay() { }
    public Object getWidth() { return null; }
    public Object getScaleX() { return null; }
    public Object getHeight() { return null; }
    public boolean isVisibleOnScreen() { return false; }
    public void onDetached() { }
    public Object getMeasuredWidth() { return null; }
    public Object getMeasuredHeight() { return null; }
    public void recycle() { }
    public FreeTextAnnotation getAnnotation() { return null; }
    public void setAnnotation(FreeTextAnnotation arg0) { }
    public TextAnnotationView(Context arg0, PdfDocument arg1, PdfConfiguration arg2) { }
    public void setRotation(int arg0) { }
}
