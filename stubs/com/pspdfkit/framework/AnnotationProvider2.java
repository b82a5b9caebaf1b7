// Stand-in for the PDF SDK's AnnotationProvider2, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import java.util.List;

public class AnnotationProvider2 {
    public io.reactivex.Single<List<Annotation>> getFlattenedAnnotationRepliesAsync(Annotation arg0) { return null; }
    public void addAnnotationToPage(NoteAnnotation arg0) { }
    public Annotation getAnnotation(int arg0, int arg1) { return null; }
    public void appendAnnotationState(Annotation arg0, AnnotationStateChange arg1) { }
    public com.pspdfkit.annotations.note.AnnotationReviewSummary getReviewSummary(Annotation arg0, String arg1) { return null; }
    public void removeAnnotationFromPage(Annotation arg0) { }
    public void flushChanges() { }
    public Object getAnnotationsAsync(int arg0) { return null; }
    public Object addAnnotationToPageAsync(BaseRectsAnnotation arg0) { return null; }
    public Object getAnnotations(int arg0) { return null; }
}
