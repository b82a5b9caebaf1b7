// Stand-in for the PDF SDK's PopupToolbar, which is not served: only the members the tree calls.
package com.pspdfkit.ui;

public class PopupToolbar {

}
