package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;

/**
 * Called on the main thread after the note is added; handles success and failure.
 */
final class NoteCreationMode$1 extends LoggingCompletableObserver {
    final NoteAnnotation val$annotation;
    final NoteCreationMode this$0;

    NoteCreationMode$1(NoteCreationMode noteCreationMode, NoteAnnotation noteAnnotation) {
        this.this$0 = noteCreationMode;
        this.val$annotation = noteAnnotation;
    }

    @Override
    public final void onComplete() {
        this.this$0.annotationHost.getUndoRecorder().record(AnnotationEvents.forAdd(this.val$annotation));
        // Selects the note, enters editing mode and opens its editor so the user can type at once.
        this.this$0.pageLayout.getPageEditor().selectAnnotations(false, new Annotation[]{this.val$annotation});
        this.this$0.annotationHost.getFragment().enterAnnotationEditingMode(this.val$annotation);
        this.this$0.annotationHost.showAnnotationEditor(this.val$annotation);
        Analytics.getClient().event("create_annotation").addAnnotationData(this.val$annotation).send();
    }

    @Override
    public final void onError(Throwable th) {
        // On failure only a log entry is written; nothing is recorded for undo.
        Logger2.log(2, "NoteCreationHandler", th, "Failed to create note annotation.", new Object[0]);
    }
}
