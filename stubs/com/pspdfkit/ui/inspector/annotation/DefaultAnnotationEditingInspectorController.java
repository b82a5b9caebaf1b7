// Stand-in for the PDF SDK's DefaultAnnotationEditingInspectorController, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.annotation;

public class DefaultAnnotationEditingInspectorController implements AnnotationEditingInspectorController {

}
