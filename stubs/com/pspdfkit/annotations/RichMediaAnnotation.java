// Stand-in for the PDF SDK's RichMediaAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** Embedded rich media (video, sound). */
public class RichMediaAnnotation extends Annotation {
    @Nullable private final String fileResourceId;

    public RichMediaAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable String fileResourceId, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
        this.fileResourceId = fileResourceId;
    }

    private RichMediaAnnotation(int pageIndex, @Nullable String fileResourceId) {
        super(pageIndex);
        this.fileResourceId = fileResourceId;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.RICHMEDIA;
    }

    @NonNull
    @Override
    Annotation createEmptyCopy() {
        return new RichMediaAnnotation(getPageIndex(), fileResourceId);
    }
}
