// Stand-in for the PDF SDK's AnnotationHitTester, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import androidx.annotation.NonNull;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AnnotationHitTester {
    /** Link annotations registered for hit testing. */
    @NonNull private final List<LinkAnnotation> linkAnnotations = new ArrayList<>();
    public void addLinkAnnotations(@NonNull List<LinkAnnotation> annotations) { linkAnnotations.addAll(annotations); }
    public void setAnnotations(List<Annotation> arg0) { }
    /**
     * Both lookups here return null for any touch, unlike the SDK's tester, which returns the
     * annotation under the touch.
     */
    public Annotation getAnnotationAt(MotionEvent arg0, Matrix arg1, boolean arg2) { return null; }
    public Annotation hitTest(MotionEvent arg0, Matrix arg1, boolean arg2) { return null; }
    public void setExcludedAnnotationTypes(EnumSet<AnnotationType> arg0) { }
    public AnnotationHitTester(@NonNull Context context) { }
    public AnnotationHitTester(@NonNull InternalDocument document, int minTouchSize) { }
}
