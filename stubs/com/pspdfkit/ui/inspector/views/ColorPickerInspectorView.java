// Stand-in for the PDF SDK's ColorPickerInspectorView, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Row that picks one of the offered colours. */
public class ColorPickerInspectorView extends LabeledInspectorView {

    public interface ColorPickerListener {
        void onColorPicked(@NonNull ColorPickerInspectorView view, @ColorInt int color);
    }

    @NonNull private final int[] colors;
    @ColorInt private int selectedColor;
    @Nullable private final ColorPickerListener listener;

    public ColorPickerInspectorView(@NonNull Context context, @Nullable String label, @NonNull int[] colors,
                                    @ColorInt int selectedColor, @Nullable ColorPickerListener listener) {
        super(context, label);
        this.colors = colors.clone();
        this.selectedColor = selectedColor;
        this.listener = listener;
        labelView.setCompoundDrawablePadding(8);
    }

    @NonNull
    public int[] getColors() {
        return colors.clone();
    }

    @ColorInt
    public int getSelectedColor() {
        return selectedColor;
    }

    /** Picks a colour as the user would; only offered colours are accepted. */
    public void setSelectedColor(@ColorInt int color) {
        for (int offered : colors) {
            if (offered == color) {
                selectedColor = color;
                if (listener != null) {
                    listener.onColorPicked(this, color);
                }
                return;
            }
        }
        throw new IllegalArgumentException("Colour is not offered by this picker.");
    }
}
