// Stand-in for the PDF SDK's SignerItemView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;

public class SignerItemView {
    public Object setOnDeleteButtonClickedListener(OnDeleteClickListener arg0) { return null; }
    public SignerItemView(Context arg0) { }
    public void setLayoutParams(LayoutParams arg0) { }

    public static interface OnDeleteClickListener {
    }
}
