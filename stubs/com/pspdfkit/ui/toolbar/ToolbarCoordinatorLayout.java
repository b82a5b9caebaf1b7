// Stand-in for the PDF SDK's ToolbarCoordinatorLayout, which is not served: only the members the tree calls.
package com.pspdfkit.ui.toolbar;

public class ToolbarCoordinatorLayout extends android.widget.FrameLayout {

}
