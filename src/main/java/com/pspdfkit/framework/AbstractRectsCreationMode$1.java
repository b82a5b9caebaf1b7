package com.pspdfkit.framework;

import com.pspdfkit.annotations.BaseRectsAnnotation;

import io.reactivex.functions.Action;

/**
 * Runs after the async add succeeds: records undo, starts editing the annotation, and sends
 * analytics.
 */
final class AbstractRectsCreationMode$1 implements Action {
    final BaseRectsAnnotation val$annotation;
    final AbstractRectsCreationMode this$0;

    AbstractRectsCreationMode$1(AbstractRectsCreationMode abstractRectsCreationMode, BaseRectsAnnotation baseRectsAnnotation) {
        this.this$0 = abstractRectsCreationMode;
        this.val$annotation = baseRectsAnnotation;
    }

    @Override
    public final void run() {
        this.this$0.annotationHost.getUndoRecorder().record(AnnotationEvents.forAdd(this.val$annotation));
        // false here, unlike the reuse path, which passes true.
        this.this$0.pageLayout.getAnnotationRenderingCoordinator().addAnnotationWithRefresh(this.val$annotation, false);
        Analytics.getClient().event("create_annotation").addAnnotationData(this.val$annotation).send();
    }
}
