// Stand-in for the PDF SDK's AnnotationEditingListener, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public interface AnnotationEditingListener {
    void onAnnotationDeselected(AnnotationSelectionController2 arg0);
    void onAnnotationSelected(AnnotationSelectionController2 arg0);
    void onAnnotationChanged(AnnotationSelectionController2 arg0);
}
