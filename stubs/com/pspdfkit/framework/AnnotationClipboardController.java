// Stand-in for the PDF SDK's AnnotationClipboardController, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.PointF;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;

public class AnnotationClipboardController {
    public Object document;
    public Object removeAnnotation(Annotation arg0) { return null; }
    public Object addAnnotation(Annotation arg0) { return null; }
    public boolean hasPendingAnnotations() { return false; }
    public Object getAnnotation(int arg0) { return null; }
    public Object getAnnotationAt(int arg0, PointF arg1) { return null; }
    public AnnotationClipboardController(AnnotationPreferencesManager arg0, PdfConfiguration arg1, AnnotationChangeTracker arg2) { }
}
