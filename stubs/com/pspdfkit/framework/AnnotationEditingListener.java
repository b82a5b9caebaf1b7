// Stand-in for the PDF SDK's AnnotationEditingListener, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;

/** Annotation manager of a fragment that also tells its listeners about selection and mode changes. */
public interface AnnotationEditingListener extends com.pspdfkit.ui.special_mode.manager.AnnotationManager {
    /** Asks the selection listeners; false when one refuses the selection. */
    boolean prepareAnnotationSelection(@NonNull AnnotationSelectionController controller, @NonNull Annotation annotation, boolean triggeredByTap);
    void notifyAnnotationSelected(@NonNull Annotation annotation, boolean fromUser);
    void notifyAnnotationDeselected(@NonNull Annotation annotation, boolean fromUser);
    void notifyEditingModeEntered(@NonNull AnnotationEditingController controller);
    void notifyEditingModeChanged(@NonNull AnnotationEditingController controller);
    void notifyEditingModeExited(@NonNull AnnotationEditingController controller);
    void notifyCreationModeEntered(@NonNull AnnotationCreationController controller);
    void notifyCreationModeChanged(@NonNull AnnotationCreationController controller);
    void notifyCreationModeExited(@NonNull AnnotationCreationController controller);
    void notifyCreationModeSettingsChanged(@NonNull AnnotationCreationController controller);
    /** Told when the selection controller selects an annotation. */
    default void onAnnotationSelected(@NonNull AnnotationSelectionController2 controller) {
    }
    /** Told when the selection controller deselects its annotation. */
    default void onAnnotationDeselected(@NonNull AnnotationSelectionController2 controller) {
    }
    /** Told when the selected annotation changed. */
    default void onAnnotationChanged(@NonNull AnnotationSelectionController2 controller) {
    }
}
