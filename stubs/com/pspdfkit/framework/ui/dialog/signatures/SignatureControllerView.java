// Stand-in for the PDF SDK's SignatureControllerView, which is not served: only the members the tree calls.
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The controls under the signature canvas: the ink colour choice. */
public class SignatureControllerView extends LinearLayout {
    /** Told when an ink colour is chosen. */
    public interface SignatureControllerListener {
        void onColorSelected(@ColorInt int color);
    }

    @Nullable private SignatureControllerListener listener;
    @ColorInt private int selectedColor;

    public SignatureControllerView(@NonNull Context context) {
        super(context);
    }

    public void setListener(@Nullable SignatureControllerListener listener) {
        this.listener = listener;
    }

    /** Marks the colour as chosen, without telling the listener. */
    public void setCurrentlySelectedColor(@ColorInt int color) {
        this.selectedColor = color;
    }
}
