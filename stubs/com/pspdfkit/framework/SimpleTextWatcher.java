// Stand-in for the PDF SDK's SimpleTextWatcher, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.text.Editable;
import android.text.TextWatcher;

/** A text watcher with empty methods, to override only what is needed. */
public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
