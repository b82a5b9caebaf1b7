// Stand-in for the PDF SDK's AnnotationInspectorController, which is not served: only the members the tree calls.
package com.pspdfkit.ui.special_mode.controller;

/** Shows and hides the annotation inspector of a special mode. */
public interface AnnotationInspectorController {

    /** True when the inspector has something to show for the bound controller. */
    boolean hasAnnotationInspector();

    void toggleAnnotationInspector(boolean animate);
}
