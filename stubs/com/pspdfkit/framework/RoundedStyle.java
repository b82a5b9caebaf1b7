// Stand-in for the PDF SDK's RoundedStyle, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;

public class RoundedStyle {
    public RoundedStyle(Context arg0) { }
    public int getCornerRadius() { return 0; }
    public static void setRoundedBackground(StampPickerView arg0, StampPickerHeader arg1, int arg2, int arg3, boolean arg4) { }
}
