// Stand-in for the PDF SDK's SliderPickerInspectorView, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Row with a slider between a minimum and a maximum, and the value shown with its unit. */
public class SliderPickerInspectorView extends LabeledInspectorView {

    public interface SliderPickerListener {
        void onValuePicked(@NonNull SliderPickerInspectorView view, int value);
    }

    private final int minValue;
    private final int maxValue;
    @NonNull private final String unitLabel;
    @NonNull private final SeekBar seekBar;
    @NonNull private final TextView valueView;
    private int value;

    /** {@code unitLabel} is a format with one argument (such as "%1$s pt") or a plain unit put after the value. */
    public SliderPickerInspectorView(@NonNull Context context, @Nullable String label, @NonNull String unitLabel,
                                     int minValue, int maxValue, int value, @Nullable final SliderPickerListener listener) {
        super(context, label);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.unitLabel = unitLabel;
        this.value = Math.max(minValue, Math.min(maxValue, value));
        seekBar = new SeekBar(context);
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(this.value - minValue);
        valueView = new TextView(context);
        showValue();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                SliderPickerInspectorView.this.value = SliderPickerInspectorView.this.minValue + progress;
                showValue();
                if (fromUser && listener != null) {
                    listener.onValuePicked(SliderPickerInspectorView.this, SliderPickerInspectorView.this.value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f));
        addView(valueView);
    }

    private void showValue() {
        valueView.setText(unitLabel.contains("%1$s") ? String.format(unitLabel, value) : value + " " + unitLabel);
    }

    public int getValue() {
        return value;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }
}
