// Stand-in for the PDF SDK's ColorPickerView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class ColorPickerView {
    public void setShowSelectionIndicator(boolean arg0) { }
    public void setLayoutParams(LayoutParams arg0) { }
    public void setSelectedColor(boolean arg0) { }
}
