// Stand-in for the PDF SDK's AnnotationEditingInspectorController, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.annotation;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController;

/** Inspector of the annotation editing mode. */
public interface AnnotationEditingInspectorController extends AnnotationInspectorController {

    void bindAnnotationEditingController(@NonNull AnnotationEditingController controller);

    void unbindAnnotationEditingController();
}
