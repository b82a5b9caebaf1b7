// Stand-in for the PDF SDK's NativeAnnotationManager, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The core's annotation store of a document. Without the core it holds nothing. */
public class NativeAnnotationManager {
    /** Serialised properties of a core annotation; empty when there is none. */
    @NonNull
    public byte[] getProperties(@NonNull NativeAnnotation annotation) {
        return new byte[0];
    }

    /** Stores a file for a file annotation; without the core nothing is stored (null id). */
    @Nullable
    public String createFileResource(@NonNull NativeAnnotation annotation, @NonNull NativeDataProvider dataProvider,
                                     @NonNull NativeFileResourceInformation information) {
        return null;
    }
}
