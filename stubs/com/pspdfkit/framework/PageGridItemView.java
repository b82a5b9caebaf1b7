// Stand-in for the PDF SDK's PageGridItemView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class PageGridItemView {
    public boolean isActivated() { return false; }
    public void setActivated(boolean arg0) { }
    public Object checkbox;
    public Object overlay;
    public void setHighlighted(boolean arg0) { }
    public static void animateVisibility(Object arg0, boolean arg1) { }
}
