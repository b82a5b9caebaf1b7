// Stand-in for the PDF SDK's ColorPickerView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ColorPickerView extends android.widget.LinearLayout {
    public ColorPickerView(Context context) {
        super(context);
    }
    /** A picker offering the given colors. */
    public ColorPickerView(Context context, @NonNull int[] colors, boolean arg2) {
        super(context);
        this.colors = colors.clone();
    }
    @NonNull private int[] colors = new int[0];
    public void setShowSelectionIndicator(boolean arg0) { }
    public void setSelectedColor(int arg0) { }
    @Nullable private OnColorPickedListener onColorPickedListener;
    public void setOnColorPickedListener(@Nullable OnColorPickedListener listener) {
        this.onColorPickedListener = listener;
    }

    public static interface OnColorPickedListener {
        void onColorPicked(@NonNull ColorPickerView view, int color);
    }
}
