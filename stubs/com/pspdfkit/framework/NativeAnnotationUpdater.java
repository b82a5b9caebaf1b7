// Stand-in for the PDF SDK's NativeAnnotationUpdater, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.RectF;
import com.pspdfkit.framework.jni.NativeAnnotation;

public class NativeAnnotationUpdater {
    public RectF updateAnnotation(NativeAnnotation arg0, Object arg1, Object arg2) { return null; }
}
