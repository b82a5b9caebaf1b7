package com.prirero.android.ui.elements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.prirero.android.R;

/*
* This class represents an item in the form of a token in an autocomplete
* such a representation will be in the form of the token label wrapped within an image
* */
class TokenItem extends DynamicDrawableSpan {

    protected String label;
    protected Context ctx;

    public TokenItem(Context ctx, String label) {
        this.ctx = ctx;
        this.label = label;
    }

    /**
     * Every token gets the token_element drawable whatever its label. DynamicDrawableSpan uses it
     * to draw the span.
     */
    @Override
    @SuppressWarnings("deprecation")
    public Drawable getDrawable() {
        return this.ctx.getResources().getDrawable(R.drawable.token_element);
    }
}
