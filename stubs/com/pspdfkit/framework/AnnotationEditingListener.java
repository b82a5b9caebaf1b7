// Stand-in for the PDF SDK's AnnotationEditingListener, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

public interface AnnotationEditingListener extends com.pspdfkit.ui.special_mode.manager.AnnotationManager {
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
