// Stand-in for the PDF SDK's LineAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A straight line. */
public class LineAnnotation extends BaseLineAnnotation {
    public LineAnnotation(int pageIndex) {
        super(pageIndex);
    }

    public LineAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.LINE;
    }

    @NonNull
    @Override
    Annotation createEmptyCopy() {
        return new LineAnnotation(getPageIndex());
    }
}
