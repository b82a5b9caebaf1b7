/*
 * A creation mode that creates nothing. It attaches to and detaches from the host like the other
 * modes, but consumes no touches, draws nothing and holds no selection.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class NoneCreationMode implements AnnotationToolProvider {
    @NonNull
    private final AnnotationHost modeContext;

    public NoneCreationMode(@NonNull AnnotationHost annotationHost) {
        this.modeContext = annotationHost;
    }

    @Override
    public final void onAttach(@NonNull PageAttachEvent pageAttachEvent) {
        this.modeContext.attachMode(this);
    }

    @Override
    @NonNull
    public final AnnotationCreationType getType() {
        return AnnotationCreationType.NONE_ANNOTATIONS;
    }

    /**
     * Only detaches, because onAttach registers no listener that would need removing.
     */
    @Override
    public final boolean onDismiss() {
        this.modeContext.detachMode(this);
        return false;
    }

    @Override
    public final boolean onDeactivate() {
        this.modeContext.detachMode(this);
        return false;
    }

    @Override
    @NonNull
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.NONE;
    }

    /**
     * Returning false leaves every touch to other handlers.
     */
    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final void updateScreenRects(@NonNull Matrix matrix) {
    }

    @Override
    public final boolean clearSelection() {
        return false;
    }

    @Override
    public final void draw(Canvas canvas) {
    }
}
