// Stand-in for the PDF SDK's PropertyInspector, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector;

public class PropertyInspector extends android.widget.FrameLayout {

}
