// Stand-in for the PDF SDK's AnnotationEditingInspectorController, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.annotation;

public interface AnnotationEditingInspectorController {

}
