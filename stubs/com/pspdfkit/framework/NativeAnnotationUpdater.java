// Stand-in for the PDF SDK's NativeAnnotationUpdater, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.RectF;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pspdfkit.framework.jni.NativeAnnotation;

public class NativeAnnotationUpdater {
    /** Sends the changed properties to the core; without the core nothing changes, so no new bounding box. */
    @Nullable
    public RectF updateAnnotation(@NonNull NativeAnnotation annotation, @NonNull byte[] properties, @NonNull byte[] parameters) {
        return null;
    }
}
