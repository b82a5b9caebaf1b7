// Stand-in for the PDF SDK's OnDocumentInfoViewModeChangeListener, which is not served: only the members the tree calls.
package com.pspdfkit.ui.documentinfo;

public interface OnDocumentInfoViewModeChangeListener {

}
