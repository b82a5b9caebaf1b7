/*
 * Abstract base that keeps the context, mode controller and undo tracker given at construction and
 * shares them with subclasses; exitActiveMode forwards to the mode controller's
 * exitCurrentlyActiveMode.
 */
package com.pspdfkit.framework;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class BaseAnnotationMode {
    @NonNull
    protected Context context;
    @NonNull
    protected AnnotationModeController modeManager;
    @NonNull
    protected AnnotationChangeTracker undoHistory;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    BaseAnnotationMode(@NonNull Context context, @NonNull AnnotationModeController annotationModeController, @NonNull AnnotationChangeTracker annotationChangeTracker) {
        this.context = context;
        this.modeManager = annotationModeController;
        this.undoHistory = annotationChangeTracker;
    }

    @NonNull
    public final AnnotationChangeTracker getUndoHistory() {
        return this.undoHistory;
    }

    public void exitActiveMode() {
        this.modeManager.exitCurrentlyActiveMode();
    }
}
