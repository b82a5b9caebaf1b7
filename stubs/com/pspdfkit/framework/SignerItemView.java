// Stand-in for the PDF SDK's SignerItemView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.view.View;
import androidx.annotation.Nullable;

public class SignerItemView extends android.widget.LinearLayout {
    @Nullable private OnDeleteClickListener onDeleteClickListener;
    public void setOnDeleteButtonClickedListener(@Nullable OnDeleteClickListener arg0) {
        this.onDeleteClickListener = arg0;
    }
    public SignerItemView(Context arg0) {
        super(arg0);
    }

    public static interface OnDeleteClickListener {
        void onDeleteClicked();
    }
}
