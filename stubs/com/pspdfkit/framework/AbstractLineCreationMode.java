// Stand-in for the PDF SDK's AbstractLineCreationMode, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class AbstractLineCreationMode extends StandInAnnotationModeHandler {
    @Nullable protected BaseShape currentProperties;
    protected AbstractLineCreationMode(@NonNull AnnotationHost annotationHost) {
        super(annotationHost);
    }
    /** Whether the shape properties must be made again before drawing. */
    protected boolean shouldRebuildProperties() {
        return currentProperties == null;
    }
    /** The shape properties of a new annotation. */
    @Nullable
    protected BaseShape createProperties() {
        return createAnnotationOptions();
    }
    /** The shape options of a new annotation. */
    @Nullable
    protected BaseShape createAnnotationOptions() {
        return null;
    }
}
