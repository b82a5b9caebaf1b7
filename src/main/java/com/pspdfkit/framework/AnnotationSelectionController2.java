/*
 * Holds the currently selected annotation and reports selection, deselection and replacement to
 * the editing listener passed in. setSelectedAnnotation drives the state: it swaps the selection
 * and builds a fresh recorder on the shared undo history, so startRecording and stopRecording act
 * on whichever annotation is selected at that moment. Deleting and saving go through the
 * fragment's document and notify the fragment afterwards. The inspector controller is bound later,
 * and a picker request made before binding is remembered and answered by a change notification
 * once one is bound.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

public final class AnnotationSelectionController2 extends BaseAnnotationMode implements AnnotationEditingController {
    @NonNull
    private final PdfFragment fragment;
    @Nullable
    private AnnotationInspectorController annotationInspector;
    @NonNull
    private final AnnotationEditingListener annotationManager;
    private PdfConfiguration configuration;
    @NonNull
    private final AnnotationUpdateListener editorLauncher;
    private boolean pendingPickerDisplay;
    @Nullable
    private AnnotationRecorder recorder;
    @Nullable
    private Annotation selectedAnnotation;

    public AnnotationSelectionController2(@NonNull AnnotationEditingListener annotationManager, @NonNull AnnotationUpdateListener editorLauncher, @NonNull PdfFragment fragment, @NonNull AnnotationChangeTracker undoHistory) {
        super(fragment.getContext(), fragment, undoHistory);
        this.fragment = fragment;
        this.annotationManager = annotationManager;
        this.editorLauncher = editorLauncher;
        this.configuration = fragment.getConfiguration();
    }

    /**
     * Null clears both the selection and the recorder and reports deselection. Otherwise the
     * callback depends on the previous selection: selecting A and then B gives
     * onAnnotationSelected followed by onAnnotationChanged.
     */
    public void setSelectedAnnotation(@Nullable Annotation selectedAnnotation) {
        if (selectedAnnotation == null) {
            this.annotationManager.onAnnotationDeselected(this);
            this.selectedAnnotation = null;
            this.recorder = null;
            return;
        }
        // The recorder is rebuilt for every non-null annotation, even when it is the one already
        // selected.
        this.recorder = AnnotationRecorder.create(selectedAnnotation, this.undoHistory);
        if (this.selectedAnnotation == null) {
            this.selectedAnnotation = selectedAnnotation;
            this.annotationManager.onAnnotationSelected(this);
            return;
        }
        this.selectedAnnotation = selectedAnnotation;
        this.annotationManager.onAnnotationChanged(this);
    }

    @Override
    public void deleteCurrentlySelectedAnnotation() {
        Annotation annotation = this.selectedAnnotation;
        // Nothing is removed without a selection or an attached activity, and a missing document
        // also makes the call a no-op.
        if (annotation == null || this.fragment.getActivity() == null) {
            return;
        }
        PdfDocument document = this.fragment.getDocument();
        if (document != null) {
            AnnotationProvider annotationProvider = document.getAnnotationProvider();
            // The undo entry is recorded before the annotation is taken off its page.
            getUndoHistory().track(AnnotationEvents.forRemoval(annotation));
            annotationProvider.removeAnnotationFromPage(annotation);
            this.fragment.notifyAnnotationHasChanged(annotation);
            Analytics.getClient().event("delete_annotation").addAnnotationData(annotation).send();
        }
    }

    @Override
    @NonNull
    public AnnotationManager getAnnotationManager() {
        return this.annotationManager;
    }

    @Override
    @NonNull
    public PdfConfiguration getConfiguration() {
        return this.configuration;
    }

    @Override
    @Nullable
    public Annotation getCurrentlySelectedAnnotation() {
        return this.selectedAnnotation;
    }

    @Override
    @NonNull
    public PdfFragment getFragment() {
        return this.fragment;
    }

    @Override
    public void saveCurrentlySelectedAnnotation() {
        if (this.selectedAnnotation == null || this.fragment.getActivity() == null) {
            return;
        }
        // The annotation's state is synchronized first so the change notification that follows
        // reflects it.
        this.selectedAnnotation.getInternal().synchronizeToNativeObjectIfAttached();
        this.fragment.notifyAnnotationHasChanged(this.selectedAnnotation);
    }

    @Override
    public boolean shouldDisplayPicker() {
        // With no inspector bound this returns false but sets pendingPickerDisplay, so
        // bindAnnotationInspectorController can re-notify listeners once an inspector arrives.
        if (this.selectedAnnotation == null) {
            return false;
        }
        AnnotationInspectorController annotationInspectorController = this.annotationInspector;
        if (annotationInspectorController == null) {
            this.pendingPickerDisplay = true;
            return false;
        }
        return annotationInspectorController.hasAnnotationInspector();
    }

    @Override
    public void showAnnotationEditor(@NonNull Annotation annotation) {
        this.editorLauncher.onAnnotationUpdated(annotation, false);
    }

    @Override
    public void startRecording() {
        // Reading the field once into a local keeps the check and the call on the same recorder;
        // with nothing selected the recorder is null and the call does nothing.
        AnnotationRecorder annotationRecorder = this.recorder;
        if (annotationRecorder != null) {
            annotationRecorder.startRecording();
        }
    }

    @Override
    public void stopRecording() {
        AnnotationRecorder annotationRecorder = this.recorder;
        if (annotationRecorder != null) {
            annotationRecorder.stopRecording();
        }
    }

    @Override
    public void toggleAnnotationInspector() {
        AnnotationInspectorController annotationInspectorController = this.annotationInspector;
        // Does nothing when no inspector is bound.
        if (annotationInspectorController == null) {
            return;
        }
        annotationInspectorController.toggleAnnotationInspector(true);
    }

    @Override
    public void unbindAnnotationInspectorController() {
        this.annotationInspector = null;
    }

    @Override
    public void bindAnnotationInspectorController(@NonNull AnnotationInspectorController annotationInspectorController) {
        // Replacing an existing inspector counts as a pending picker request, so listeners are
        // re-notified through onAnnotationChanged and can query shouldDisplayPicker against the
        // new inspector.
        if (this.annotationInspector != null) {
            this.pendingPickerDisplay = true;
        }
        this.annotationInspector = annotationInspectorController;
        if (this.pendingPickerDisplay) {
            this.annotationManager.onAnnotationChanged(this);
        }
    }
}
