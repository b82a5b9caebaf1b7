// Part of the stand-in for the PDF SDK's inspector views, which are not served: shared row layout of the pickers.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

/** A labelled inspector row: the label on the left, the picker's own content after it. */
abstract class LabeledInspectorView extends LinearLayout implements PropertyInspectorView {

    @NonNull protected final TextView labelView;

    LabeledInspectorView(@NonNull Context context, @Nullable String label) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        labelView = new TextView(context);
        labelView.setText(label);
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
