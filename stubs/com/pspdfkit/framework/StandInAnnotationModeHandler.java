// Shared body of the stand-ins for the PDF SDK's annotation creation modes (AbstractLineCreationMode,
// AbstractPathCreationMode, FilePickerModeHandler), which are not served: it attaches to and detaches
// from its host and draws nothing. Each mode still extends it on its own, so none is an instance of
// another.
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public abstract class StandInAnnotationModeHandler implements AnnotationToolProvider {
    @NonNull protected final AnnotationHost annotationHost;
    @NonNull protected final AnnotationHost creationController;
    @Nullable protected ResizeGuides resizeGuides;
    protected StandInAnnotationModeHandler(@NonNull AnnotationHost annotationHost) {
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
}
