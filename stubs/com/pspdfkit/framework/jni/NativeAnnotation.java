// Stand-in for the PDF SDK's NativeAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A core annotation object. The core is not there, so these are only made by the core itself. */
public class NativeAnnotation {
    private final long identifier;
    @Nullable private final Integer absolutePageIndex;
    @NonNull private final NativeAnnotationType annotationType;

    protected NativeAnnotation(long identifier, @Nullable Integer absolutePageIndex, @NonNull NativeAnnotationType annotationType) {
        this.identifier = identifier;
        this.absolutePageIndex = absolutePageIndex;
        this.annotationType = annotationType;
    }

    public long getIdentifier() {
        return identifier;
    }

    @Nullable
    public Integer getAbsolutePageIndex() {
        return absolutePageIndex;
    }

    @NonNull
    public NativeAnnotationType getAnnotationType() {
        return annotationType;
    }
}
