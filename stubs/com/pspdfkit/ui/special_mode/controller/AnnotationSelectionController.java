// Stand-in for the PDF SDK's AnnotationSelectionController, which is not served: only the members the tree calls.
package com.pspdfkit.ui.special_mode.controller;

/** Handed to selection listeners while an annotation is about to be selected. */
public interface AnnotationSelectionController {
}
