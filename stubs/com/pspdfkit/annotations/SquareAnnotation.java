// Stand-in for the PDF SDK's SquareAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A rectangle shape. */
public class SquareAnnotation extends Annotation {
    public SquareAnnotation(int pageIndex) {
        super(pageIndex);
    }

    public SquareAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.SQUARE;
    }

    @NonNull
    @Override
    Annotation createEmptyCopy() {
        return new SquareAnnotation(getPageIndex());
    }
}
