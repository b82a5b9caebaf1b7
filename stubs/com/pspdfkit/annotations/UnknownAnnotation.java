// Stand-in for the PDF SDK's UnknownAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** An annotation of a type without its own class; its properties are still kept. */
public class UnknownAnnotation extends Annotation {
    public UnknownAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
    }

    private UnknownAnnotation(int pageIndex) {
        super(pageIndex);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.NONE;
    }

    @NonNull
    @Override
    Annotation createEmptyCopy() {
        return new UnknownAnnotation(getPageIndex());
    }
}
