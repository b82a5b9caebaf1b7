// Stand-in for the PDF SDK's AnnotationCreationInspectorController, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.annotation;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController;

/** Inspector of the annotation creation mode. */
public interface AnnotationCreationInspectorController extends AnnotationInspectorController {

    void bindAnnotationCreationController(@NonNull AnnotationCreationController controller);

    void unbindAnnotationCreationController();
}
