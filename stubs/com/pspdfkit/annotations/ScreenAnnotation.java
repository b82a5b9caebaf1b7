// Stand-in for the PDF SDK's ScreenAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A screen area that plays media. */
public class ScreenAnnotation extends Annotation {
    @Nullable private final String fileResourceId;

    public ScreenAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable String fileResourceId, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
        this.fileResourceId = fileResourceId;
    }

    private ScreenAnnotation(int pageIndex, @Nullable String fileResourceId) {
        super(pageIndex);
        this.fileResourceId = fileResourceId;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.SCREEN;
    }

    @NonNull
    @Override
    Annotation createEmptyCopy() {
        return new ScreenAnnotation(getPageIndex(), fileResourceId);
    }
}
