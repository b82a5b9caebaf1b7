/*
 * Declares what a page-level annotation creation mode must do: attach to a page, handle touches,
 * draw its overlay, follow matrix changes, and detach when deactivated or dismissed.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

public interface AnnotationCreationMode {
    void draw(Canvas canvas);

    boolean clearSelection();

    @NonNull
    AnnotationCreationType getType();

    void onAttach(@NonNull PageAttachEvent pageAttachEvent);

    boolean onDeactivate();

    boolean onDismiss();

    boolean onTouchEvent(@NonNull MotionEvent motionEvent);

    void updateScreenRects(@NonNull Matrix matrix);
}
