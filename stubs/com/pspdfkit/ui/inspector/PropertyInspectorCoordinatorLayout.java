// Stand-in for the PDF SDK's PropertyInspectorCoordinatorLayout, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector;

public class PropertyInspectorCoordinatorLayout extends android.widget.FrameLayout {

}
