/*
 * Observes the completion of adding a note annotation. On success it records the add for undo,
 * selects the note on its page, switches the fragment into editing for it, opens its editor, and
 * sends a create_annotation analytics event carrying the note's data. On error it only writes a
 * log entry, so neither undo nor the UI changes.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;

/**
 * Called on the main thread after the note is added; handles success and failure.
 */
final class NoteAddedObserver extends LoggingCompletableObserver {
    final NoteAnnotation annotation;
    final NoteCreationMode mode;

    NoteAddedObserver(NoteCreationMode mode, NoteAnnotation annotation) {
        this.mode = mode;
        this.annotation = annotation;
    }

    @Override
    public final void onComplete() {
        // Recorded before the UI steps, so the add is already undoable when the editor opens.
        this.mode.annotationHost.getUndoRecorder().record(AnnotationEvents.forAdd(this.annotation));
        // Selects the note, enters editing mode and opens its editor so the user can type at once.
        this.mode.pageLayout.getPageEditor().selectAnnotations(false, new Annotation[]{this.annotation});
        this.mode.annotationHost.getFragment().enterAnnotationEditingMode(this.annotation);
        this.mode.annotationHost.showAnnotationEditor(this.annotation);
        Analytics.getClient().event("create_annotation").addAnnotationData(this.annotation).send();
    }

    @Override
    public final void onError(Throwable e) {
        // On failure only a log entry is written; nothing is recorded for undo.
        Logger2.log(2, "NoteCreationHandler", e, "Failed to create note annotation.", new Object[0]);
    }
}
