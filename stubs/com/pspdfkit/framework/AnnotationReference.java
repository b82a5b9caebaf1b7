// Stand-in for the PDF SDK's AnnotationReference, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.Nullable;

/** Points to an annotation by uid, or by page and index. */
public final class AnnotationReference {
    @Nullable private final String uid;
    private final int pageIndex;
    private final int annotationIndex;

    public AnnotationReference(@Nullable String uid, int pageIndex, int annotationIndex) {
        this.uid = uid;
        this.pageIndex = pageIndex;
        this.annotationIndex = annotationIndex;
    }

    @Nullable
    public String getUid() {
        return uid;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getAnnotationIndex() {
        return annotationIndex;
    }
}
