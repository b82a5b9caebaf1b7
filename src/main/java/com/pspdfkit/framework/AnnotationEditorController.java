/*
 * Opens an annotation editor whenever an annotation update is reported, and finishes the edit
 * against the document when that editor is dismissed. The editor is built from the annotation, the
 * fragment and the shared change tracker. Its dismissal listener reloads the annotation from the
 * document view's current document. On a saved dismissal, a note annotation is recorded as an
 * event and removed from its page, and any other type has its contents cleared. The annotation is
 * then synchronized to its native object if attached, and the document view is told it was edited.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.editor.AnnotationEditor;

import io.reactivex.functions.Consumer;

public final class AnnotationEditorController implements AnnotationUpdateListener {

    @NonNull final DocumentView documentView;
    @NonNull public PdfFragment pdfFragment;
    @NonNull public AnnotationChangeTracker editingContext;

    public AnnotationEditorController(@NonNull DocumentView documentView, @NonNull PdfFragment pdfFragment, @NonNull AnnotationChangeTracker annotationChangeTracker) {
        this.documentView = documentView;
        this.pdfFragment = pdfFragment;
        this.editingContext = annotationChangeTracker;
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation, boolean fromUser) {
        // A null result means no editor is shown and no dismissal listener is attached, so nothing
        // further happens for this update.
        AnnotationEditor editor = AnnotationEditor.forAnnotation(annotation, pdfFragment, editingContext);
        if (editor == null) {
            return;
        }
        // The listener is attached before show, so dismissal handling is already in place when the
        // editor opens.
        editor.setOnDismissedListener(new DismissedListener());
        editor.show(fromUser);
    }

    public final class DismissedListener implements AnnotationEditor.OnDismissedListener {
        private DismissedListener() {}

        @Override
        public void onAnnotationEditorDismissed(@NonNull final AnnotationEditor annotationEditor, final boolean saved) {
            // With no document on the view, the dismissal is dropped: the annotation is not
            // reloaded, changed or reported as edited.
            final PdfDocument document = documentView.getDocument();
            if (document == null) {
                return;
            }
            annotationEditor.getAnnotation(document).subscribe(new Consumer<Annotation>() {
                @Override
                public void accept(@NonNull Annotation annotation) throws Exception {
                    if (saved) {
                        // Note annotations are removed from their page.
                        if (annotation.getType() == AnnotationType.NOTE) {
                            // The event is built from the annotation before it is taken off its
                            // page, so it reflects the annotation as it was on the page.
                            editingContext.recordEvent(AnnotationEvents.fromAnnotation(annotation));
                            document.getAnnotationProvider().removeAnnotationFromPage(annotation);
                            final PageLayout view = documentView.getPageLayout(annotation.getPageIndex());
                            if (view != null) {
                                // Only a page that currently has a layout in the document view is
                                // redrawn; the removal itself stands either way.
                                view.getPageEditor().refresh(true, false, false);
                            }
                        } else {
                            // Other annotations only lose their contents.
                            annotation.setContents(null);
                        }
                    }

                    // Unattached annotations skip native synchronization but are still reported to
                    // the document view below.
                    if (annotation.isAttached()) {
                        annotation.getInternal().synchronizeToNativeObjectIfAttached();
                    }

                    // Notify listener.
                    documentView.notifyAnnotationEdited(annotation);
                }
                // Ignore errors.
            }, new Consumer<Throwable>() {
                // Errors from reloading the annotation are swallowed, so a failed reload never
                // reaches notifyAnnotationEdited.
                @Override
                public void accept(Throwable throwable) throws Exception {}
            });
        }
    }
}
