// Stand-in for the PDF SDK's AnnotationRecorder, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;

public class AnnotationRecorder {
    public void startRecording() { }
    public void stopRecording() { }
    public static AnnotationRecorder create(Annotation arg0, AnnotationChangeTracker arg1) { return null; }
}
