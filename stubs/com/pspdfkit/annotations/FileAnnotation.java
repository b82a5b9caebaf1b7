// Stand-in for the PDF SDK's FileAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A file attached to the page. */
public class FileAnnotation extends Annotation {
    @Nullable private final String fileResourceId;

    public FileAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable String fileResourceId, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
        this.fileResourceId = fileResourceId;
    }

    private FileAnnotation(int pageIndex, @Nullable String fileResourceId) {
        super(pageIndex);
        this.fileResourceId = fileResourceId;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.FILE;
    }

    @NonNull
    @Override
    Annotation createEmptyCopy() {
        return new FileAnnotation(getPageIndex(), fileResourceId);
    }
}
