// Stand-in for the PDF SDK's AbstractLineCreationMode, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public abstract class AbstractLineCreationMode implements AnnotationToolProvider {
    @NonNull protected final AnnotationHost annotationHost;
    @NonNull protected final AnnotationHost creationController;
    @Nullable protected ResizeGuides resizeGuides;
    @Nullable protected BaseShape currentProperties;
    protected AbstractLineCreationMode(@NonNull AnnotationHost annotationHost) {
        this.annotationHost = annotationHost;
        this.creationController = annotationHost;
    }
    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        throw new UnsupportedOperationException("No tool for " + getClass().getName());
    }
    @NonNull
    @Override
    public AnnotationCreationType getType() {
        return getAnnotationType();
    }
    /** The creation type; the type and this name are two names of one value. */
    @NonNull
    public AnnotationCreationType getAnnotationType() {
        throw new UnsupportedOperationException("No creation type for " + getClass().getName());
    }
    @NonNull
    protected String getIdentifier() {
        return getClass().getName();
    }
    @NonNull
    public String getName() {
        return getIdentifier();
    }
    @Override
    public void draw(Canvas canvas) {
    }
    @Override
    public boolean clearSelection() {
        return false;
    }
    @Override
    public void onAttach(@NonNull PageAttachEvent pageAttachEvent) {
        annotationHost.attachMode(this);
    }
    @Override
    public boolean onDeactivate() {
        annotationHost.detachMode(this);
        return false;
    }
    @Override
    public boolean onDismiss() {
        return onDeactivate();
    }
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        return false;
    }
    @Override
    public void updateScreenRects(@NonNull Matrix matrix) {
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
