/*
 * EditText that gives up focus when the back key is pressed. onKeyPreIme sees the key before the
 * input method handles it, so a back press that closes the soft keyboard also clears focus;
 * returning the superclass result leaves the key's normal handling unchanged.
 */
package com.prirero.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextAjustPanFix extends AppCompatEditText {
    public EditTextAjustPanFix(Context context) {
        super(context);
    }

    public EditTextAjustPanFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextAjustPanFix(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * HACK to clear focus if keyboard closed by keyboard back button
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.clearFocus();
        }

        return super.onKeyPreIme(keyCode, event);
    }
}
