// Stand-in for the PDF SDK's ActionMenu, which is not served: only the members the tree calls.
package com.pspdfkit.ui.actionmenu;

public class ActionMenu {

}
