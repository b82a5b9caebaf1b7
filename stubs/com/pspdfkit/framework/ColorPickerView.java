// Stand-in for the PDF SDK's ColorPickerView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.view.View;

public class ColorPickerView extends android.widget.LinearLayout {
    public ColorPickerView(Context context) {
        super(context);
    }
    public void setShowSelectionIndicator(boolean arg0) { }
    public void setSelectedColor(boolean arg0) { }
}
