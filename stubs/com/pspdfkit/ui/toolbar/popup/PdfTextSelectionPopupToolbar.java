// Stand-in for the PDF SDK's PdfTextSelectionPopupToolbar, which is not served: only the members the tree calls.
package com.pspdfkit.ui.toolbar.popup;

public class PdfTextSelectionPopupToolbar extends com.pspdfkit.ui.PopupToolbar {

}
