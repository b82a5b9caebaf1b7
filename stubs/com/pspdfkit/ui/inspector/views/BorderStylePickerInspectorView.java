// Stand-in for the PDF SDK's BorderStylePickerInspectorView, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.views;

public class BorderStylePickerInspectorView extends android.widget.FrameLayout implements com.pspdfkit.ui.inspector.PropertyInspectorView {

}
