// Stand-in for the PDF SDK's AnnotationClipboardController, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.PointF;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PdfConfiguration;

public class AnnotationClipboardController {
    public com.pspdfkit.document.PdfDocument document;
    public io.reactivex.Completable removeAnnotation(Annotation arg0) { return null; }
    public io.reactivex.Completable addAnnotation(Annotation arg0) { return null; }
    public boolean hasPendingAnnotations() { return false; }
    public io.reactivex.Maybe<Annotation> getAnnotation(int arg0) { return null; }
    public io.reactivex.Maybe<Annotation> getAnnotationAt(int arg0, PointF arg1) { return null; }
    public AnnotationClipboardController(AnnotationPreferencesManager arg0, PdfConfiguration arg1, AnnotationChangeTracker arg2) { }
}
