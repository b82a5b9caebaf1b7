// Stand-in for the PDF SDK's OnDocumentInfoViewModeChangeListener, which is not served: only the members the tree calls.
package com.pspdfkit.ui.documentinfo;

/** Hears the document info view entering and leaving edit mode; returning true vetoes the change. */
public interface OnDocumentInfoViewModeChangeListener {

    boolean onDocumentInfoViewEditingModeEnter();

    boolean onDocumentInfoViewEditingModeExit();
}
