/*
 * An AutoCompleteTextView that ignores calls to select all, set or extend a text selection, or
 * mark the view selected, while its constructors just pass through to the superclass.
 */
package com.prirero.android.ui.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class UnselectableAutoCompleteTextView extends AutoCompleteTextView {

    public UnselectableAutoCompleteTextView(Context context)
    {
        super(context);
    }

    public UnselectableAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public UnselectableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void extendSelection(int index)
    {
        //Do nothing
    }

    @Override
    public void setSelection(int start, int stop)
    {
        //Do nothing
    }

    /**
     * Since this is ignored, calls that would only move the cursor to one index also have no
     * effect.
     */
    @Override
    public void setSelection(int index)
    {
        //Do nothing
    }

    @Override
    public void selectAll()
    {
        //Do nothing
    }

    /**
     * This is the View's selected state, not text selection, so it is never changed either.
     */
    @Override
    public void setSelected(boolean selected)
    {
        //Do nothing
    }
}
