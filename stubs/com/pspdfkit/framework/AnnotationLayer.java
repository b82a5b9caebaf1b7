// Stand-in for the PDF SDK's AnnotationLayer, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.view.View;
import android.widget.FrameLayout;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.framework.views.page.PageLayout;
import java.util.List;

public class AnnotationLayer extends FrameLayout {
    public AnnotationLayer(PageLayout arg0, AnnotationPageController arg1) {
        super(arg0.getContext());
    }
    public void removeAnnotations(List arg0, boolean arg1) { }
    public void addAnnotations(List<Annotation> arg0, boolean arg1) { }
    public List<Annotation> pendingRemovals;
    public void refreshAnnotation(Annotation arg0, boolean arg1) { }
    public AnnotationView getAnnotationView(Annotation arg0) { return null; }
    public void recycle() { }
    public io.reactivex.Completable updateAsync() { return null; }
    public List<Annotation> hiddenAnnotations;
    public List<Annotation> getAnnotations() { return null; }
    public void setAnnotations(List<Annotation> arg0, boolean arg1) { }
}
