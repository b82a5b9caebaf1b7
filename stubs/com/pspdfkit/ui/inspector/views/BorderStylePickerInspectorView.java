// Stand-in for the PDF SDK's BorderStylePickerInspectorView, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/** Row that picks one of the offered border styles. */
public class BorderStylePickerInspectorView extends LabeledInspectorView {

    public interface BorderStylePickerListener {
        void onBorderStylePicked(@NonNull BorderStylePickerInspectorView view, @NonNull BorderStylePreset preset);
    }

    @NonNull private final List<BorderStylePreset> presets;
    @NonNull private BorderStylePreset selectedPreset;
    @Nullable private final BorderStylePickerListener listener;

    public BorderStylePickerInspectorView(@NonNull Context context, @Nullable String label, @NonNull List<BorderStylePreset> presets,
                                          @NonNull BorderStylePreset selectedPreset, @Nullable BorderStylePickerListener listener) {
        super(context, label);
        this.presets = new ArrayList<>(presets);
        this.selectedPreset = selectedPreset;
        this.listener = listener;
    }

    @NonNull
    public BorderStylePreset getSelectedPreset() {
        return selectedPreset;
    }

    /** Picks a preset as the user would; only offered presets are accepted. */
    public void setSelectedPreset(@NonNull BorderStylePreset preset) {
        if (!presets.contains(preset)) {
            throw new IllegalArgumentException("Border style is not offered by this picker.");
        }
        selectedPreset = preset;
        if (listener != null) {
            listener.onBorderStylePicked(this, preset);
        }
    }
}
