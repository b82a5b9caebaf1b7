/*
 * Completion action for adding an annotation built from rectangles. It records the add for undo,
 * then passes the annotation to the page's rendering coordinator with a refresh, and finally sends
 * a create_annotation analytics event carrying the annotation's data.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.BaseRectsAnnotation;

import io.reactivex.functions.Action;

/**
 * Runs after the async add succeeds: records undo, starts editing the annotation, and sends
 * analytics.
 */
final class RectsAnnotationAddedAction implements Action {
    final BaseRectsAnnotation annotation;
    final AbstractRectsCreationMode mode;

    RectsAnnotationAddedAction(AbstractRectsCreationMode mode, BaseRectsAnnotation annotation) {
        this.mode = mode;
        this.annotation = annotation;
    }

    @Override
    public final void run() {
        this.mode.annotationHost.getUndoRecorder().record(AnnotationEvents.forAdd(this.annotation));
        // false here, unlike the reuse path, which passes true.
        this.mode.pageLayout.getAnnotationRenderingCoordinator().addAnnotationWithRefresh(this.annotation, false);
        Analytics.getClient().event("create_annotation").addAnnotationData(this.annotation).send();
    }
}
