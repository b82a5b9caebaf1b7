// Stand-in for the PDF SDK's StampPickerHeader, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;

public class StampPickerHeader {
    public StampPickerHeader(Context arg0, RoundedStyle arg1) { }
    public void setBackButtonOnClickListener(StampPickerView arg0) { }
    public void setBackButtonVisible(boolean arg0, boolean arg1) { }
    public void setTopInset(int arg0) { }
    public Object getBackButton() { return null; }
}
