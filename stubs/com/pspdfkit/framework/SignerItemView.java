// Stand-in for the PDF SDK's SignerItemView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.view.View;

public class SignerItemView extends android.widget.LinearLayout {
    public void setOnDeleteButtonClickedListener(OnDeleteClickListener arg0) { }
    public SignerItemView(Context arg0) {
        super(arg0);
    }

    public static interface OnDeleteClickListener {
    }
}
