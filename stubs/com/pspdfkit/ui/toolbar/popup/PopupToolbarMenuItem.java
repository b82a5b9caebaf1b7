// Stand-in for the PDF SDK's PopupToolbarMenuItem, which is not served: only the members the tree calls.
package com.pspdfkit.ui.toolbar.popup;

public class PopupToolbarMenuItem {

}
