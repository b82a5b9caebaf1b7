/*
 * RelativeLayout that measures with its width spec for both dimensions, so with an exact width it
 * comes out square.
 */
package com.prirero.android.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    @SuppressWarnings("UnusedDeclaration")
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    /**
     * The parent's height spec is ignored; with an exact 300px width spec, both sides are measured
     * as 300px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @SuppressWarnings("UnusedDeclaration")
    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
