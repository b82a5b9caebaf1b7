// Stand-in for the PDF SDK's LineEndTypePickerInspectorView, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.views;

public class LineEndTypePickerInspectorView extends android.widget.FrameLayout implements com.pspdfkit.ui.inspector.PropertyInspectorView {

}
