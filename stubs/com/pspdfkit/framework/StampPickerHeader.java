// Stand-in for the PDF SDK's StampPickerHeader, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.view.View;

public class StampPickerHeader extends android.widget.FrameLayout {
    public StampPickerHeader(Context arg0, RoundedStyle arg1) {
        super(arg0);
    }
    public void setBackButtonOnClickListener(StampPickerView arg0) { }
    public void setBackButtonVisible(boolean arg0, boolean arg1) { }
    public void setTopInset(int arg0) { }
    public android.view.View getBackButton() { return null; }

    @androidx.annotation.Nullable private String title;
    public void setTitle(@androidx.annotation.Nullable String title) { this.title = title; }
    public void setTitle(@androidx.annotation.StringRes int titleRes) { setTitle(getContext().getString(titleRes)); }
}
