// Stand-in for the PDF SDK's CircleAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** An ellipse shape. */
public class CircleAnnotation extends Annotation {
    public CircleAnnotation(int pageIndex) {
        super(pageIndex);
    }

    public CircleAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.CIRCLE;
    }

    @NonNull
    @Override
    Annotation createEmptyCopy() {
        return new CircleAnnotation(getPageIndex());
    }
}
