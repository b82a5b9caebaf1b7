// Stand-in for the PDF SDK's PageGridItemView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.view.View;

public class PageGridItemView extends android.widget.FrameLayout {
    public PageGridItemView(Context context) {
        super(context);
    }
    public boolean isActivated() { return false; }
    public void setActivated(boolean arg0) { }
    public android.widget.CheckBox checkbox;
    public android.view.View overlay;
    public void setHighlighted(boolean arg0) { }
    public static void animateVisibility(Object arg0, boolean arg1) { }
}
