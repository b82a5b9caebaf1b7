/*
 * Turns each chosen suggestion into a highlighted, non-editable-looking chip and keeps the chips,
 * each followed by a space, ahead of the text being typed. spannableInfos and startOfText are
 * shared state: chips are pruned when their span has vanished from the field, and startOfText is
 * recomputed so filtering sees only the text after the last chip.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SpannedAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Length of all chips plus one space each; chips "ab" and "cde" give 3 + 1 + 3 + 1 = 7.
     */
    int startOfText = 0;

    List<SpannableInfo> spannableInfos = new ArrayList<>();

    TextWatcher textWatcher;
    boolean isInitialized = false;

    public SpannedAutoCompleteTextView(Context context) {
        super(context);
    }

    public SpannedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannedAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void displaySpannables(CharSequence text) {
        // Rebuilds the field from the chip list alone, so any typed text is replaced.
        setText("");
        for (SpannableInfo info : spannableInfos) {
            append(info.spannable);
            append(" ");
        }
    }

    private void displaySpannablesAndText(CharSequence text) {
        setText("");
        for (SpannableInfo info : spannableInfos) {
            append(info.spannable);
            append(" ");
        }
        append(text);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        removeDeletedSpannables();
        CharSequence textToSend = text;
        // With startOfText 7 and text "ab cde fo" (length 9), only "fo" is filtered; if the offset
        // is zero or beyond the text, the full text is used.
        if (startOfText > 0 && startOfText <= text.length()) {
            textToSend = text.subSequence(startOfText, text.length());
        }
        super.performFiltering(textToSend,  keyCode);
    }

    @Override
    protected void replaceText(CharSequence text) {
        BackgroundColorSpan span = new BackgroundColorSpan(Color.parseColor("#70a8d4"));
        Spannable spannable = new SpannableString(text);
        // Exclusive bounds keep the highlight from spreading onto characters typed directly before
        // or after the chip.
        spannable.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Pruning first keeps startOfText and the rebuilt text consistent with chips the user has
        // already deleted.
        removeDeletedSpannables();
        spannableInfos.add(new SpannableInfo(spannable));
        displaySpannables(text);
        // filtering starts after all displayed spannables
        setStartOfText();
    }

    /**
     * Drops chips whose span is no longer in the field and recomputes the start of the typed text.
     */
    private void removeDeletedSpannables() {
        Editable editable = getText();
        Iterator<SpannableInfo> it = spannableInfos.iterator();
        while (it.hasNext()) {
            Spannable spannable = it.next().spannable;
            BackgroundColorSpan[] spans =
                    spannable.getSpans(0, spannable.length(), BackgroundColorSpan.class);
            // A span no longer present in the field's text reports a start of -1, which marks that
            // chip as deleted; a chip without any highlight span is dropped as well.
            if (spans.length == 0 || editable.getSpanStart(spans[0]) < 0) {
                it.remove();
            }
        }
        setStartOfText();
    }

    protected void setStartOfText() {
        startOfText = 0;
        for (SpannableInfo info : spannableInfos) {
            startOfText += (info.spannable.length() + 1);
        }
    }

    public class SpannableInfo {
        public int start;
        public int end;
        public Spannable spannable;

        public SpannableInfo(Spannable span) {
            spannable = span;
        }
    }

}
