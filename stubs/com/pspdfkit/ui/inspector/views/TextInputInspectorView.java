// Stand-in for the PDF SDK's TextInputInspectorView, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Row with a text field. */
public class TextInputInspectorView extends LabeledInspectorView {

    public interface TextInputListener {
        void onValuePicked(@NonNull TextInputInspectorView view, @NonNull String value);
    }

    @NonNull private final EditText editText;

    public TextInputInspectorView(@NonNull Context context, @Nullable String label, @NonNull String value, @Nullable final TextInputListener listener) {
        super(context, label);
        editText = new EditText(context);
        editText.setText(value);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onValuePicked(TextInputInspectorView.this, s.toString());
                }
            }
        });
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f));
    }

    @NonNull
    public String getValue() {
        return editText.getText().toString();
    }
}
