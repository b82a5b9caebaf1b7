// Stand-in for the PDF SDK's AnnotationEditingController, which is not served: only the members the tree calls.
package com.pspdfkit.ui.special_mode.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

/** Controls the editing mode of the selected annotation. */
public interface AnnotationEditingController {

    @NonNull
    AnnotationManager getAnnotationManager();

    @NonNull
    PdfConfiguration getConfiguration();

    @NonNull
    PdfFragment getFragment();

    @Nullable
    Annotation getCurrentlySelectedAnnotation();

    void deleteCurrentlySelectedAnnotation();

    void saveCurrentlySelectedAnnotation();

    /** True when the annotation inspector can be shown for the selection. */
    boolean shouldDisplayPicker();

    void showAnnotationEditor(@NonNull Annotation annotation);

    void startRecording();

    void stopRecording();

    void toggleAnnotationInspector();

    void bindAnnotationInspectorController(@NonNull AnnotationInspectorController controller);

    void unbindAnnotationInspectorController();
}
