// Stand-in for the PDF SDK's AttachedFile, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.FileAnnotation;

/** A file stored with a file annotation, by resource id. */
public final class AttachedFile {
    @NonNull private final FileAnnotation annotation;
    private final String resourceId;

    public AttachedFile(@NonNull FileAnnotation annotation, String resourceId) {
        this.annotation = annotation;
        this.resourceId = resourceId;
    }

    @NonNull
    public FileAnnotation getAnnotation() {
        return annotation;
    }

    @NonNull
    public String getResourceId() {
        return resourceId;
    }
}
