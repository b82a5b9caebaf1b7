/*
 * Wraps the AppCompat auto-complete field, and every override only calls the superclass. Its one
 * change is to make performFiltering public instead of protected, so code outside the view's own
 * class hierarchy can trigger suggestion filtering for a given text and key code.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class PrireRoAutoCompleteView extends AppCompatAutoCompleteTextView {

    public PrireRoAutoCompleteView(Context context) {
        super(context);
    }

    public PrireRoAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrireRoAutoCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }

    @Override
    protected void replaceText(CharSequence text) {
        super.replaceText(text);
    }

    @Override
    public void showDropDown() {
        super.showDropDown();
    }
}
