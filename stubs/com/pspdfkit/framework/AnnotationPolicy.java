// Stand-in for the PDF SDK's AnnotationPolicy, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.view.MotionEvent;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import java.util.List;

public class AnnotationPolicy {
    public static boolean isEditable(Annotation arg0) { return false; }
    public List<Annotation> selectedAnnotations = new java.util.ArrayList<>();
    public void refreshSelection(Annotation arg0) { }
    public boolean onTouchEvent(MotionEvent arg0) { return false; }
    public void refresh() { }
    public void selectAnnotations(boolean arg0, Annotation... arg1) { }
    public void exitEditing(boolean arg0, boolean arg1, boolean arg2) { }
    public void refresh(boolean arg0, boolean arg1, boolean arg2) { }
}
