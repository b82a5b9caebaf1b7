// Stand-in for the PDF SDK's ColorPickerInspectorDetailView, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

/** Full colour palette of an inspector detail page. */
public class ColorPickerInspectorDetailView extends FrameLayout implements PropertyInspectorView {

    public interface ColorPickerListener {
        void onColorPicked(@NonNull ColorPickerInspectorDetailView view, @ColorInt int color);
    }

    @NonNull private final int[] colors;
    @ColorInt private int selectedColor;
    private final boolean showSelectionIndicator;
    @Nullable private ColorPickerListener listener;

    /**
     * Nothing is drawn in this stub: the colours and the selection indicator flag are stored but
     * no palette is shown, unlike the SDK view.
     */
    public ColorPickerInspectorDetailView(@NonNull Context context, @NonNull int[] colors, @ColorInt int selectedColor, boolean showSelectionIndicator) {
        super(context);
        this.colors = colors.clone();
        this.selectedColor = selectedColor;
        this.showSelectionIndicator = showSelectionIndicator;
    }

    public void setOnColorPickedListener(@Nullable ColorPickerListener listener) {
        this.listener = listener;
    }

    @ColorInt
    public int getSelectedColor() {
        return selectedColor;
    }

    /** Picks a colour as the user would. */
    public void setSelectedColor(@ColorInt int color) {
        selectedColor = color;
        if (listener != null) {
            listener.onColorPicked(this, color);
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
