// Stand-in for the PDF SDK's FileAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import com.pspdfkit.document.files.EmbeddedFile;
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

    static final int KEY_ICON_NAME = 4000;

    /** The attached file; without the PDF core its data can't be read, so there is none. */
    @Nullable
    public EmbeddedFile getFile() {
        return null;
    }

    @Nullable
    public String getIconName() {
        return properties.getString(KEY_ICON_NAME);
    }
}
