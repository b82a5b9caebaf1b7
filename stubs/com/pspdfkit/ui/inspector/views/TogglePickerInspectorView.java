// Stand-in for the PDF SDK's TogglePickerInspectorView, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Row with an on/off switch. */
public class TogglePickerInspectorView extends LabeledInspectorView {

    public interface TogglePickerListener {
        void onSelectionChanged(@NonNull TogglePickerInspectorView view, boolean selected);
    }

    @NonNull private final Switch toggle;

    public TogglePickerInspectorView(@NonNull Context context, @Nullable String label, @NonNull String onLabel, @NonNull String offLabel,
                                     boolean selected, @Nullable final TogglePickerListener listener) {
        super(context, label);
        toggle = new Switch(context);
        toggle.setTextOn(onLabel);
        toggle.setTextOff(offLabel);
        toggle.setChecked(selected);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onSelectionChanged(TogglePickerInspectorView.this, isChecked);
                }
            }
        });
        addView(toggle);
    }

    public boolean isSelected() {
        return toggle.isChecked();
    }
}
