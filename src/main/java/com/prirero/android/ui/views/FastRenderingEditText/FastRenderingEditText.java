package com.prirero.android.ui.views.FastRenderingEditText;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Multi-line text field for long notes (annotation contents). Spell-check suggestions are turned
 * off: underlining every misspelt word of a long text re-renders the whole text on each keystroke,
 * which makes typing lag.
 */
public class FastRenderingEditText extends AppCompatEditText {

    public FastRenderingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FastRenderingEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Setting the input type here overrides any set in the layout, so the no-suggestions flag
        // always applies.
        setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Long lines wrap instead of scrolling sideways; setSingleLine(false) keeps the field
        // multi-line.
        setHorizontallyScrolling(false);
        setSingleLine(false);
    }
}
