/*
 * ImageView that sizes itself to keep its drawable's aspect ratio, filling one dimension of the
 * space offered and deriving the other; without a drawable it measures like a plain ImageView.
 */
package com.prirero.android.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class DynamicImageView extends ImageView {
    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            int width =  MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int intrinsicWidth = MeasureSpec.getSize(d.getIntrinsicWidth());
            int intrinsicHeight = MeasureSpec.getSize(d.getIntrinsicHeight());
            int scaledWidth = width;
            int scaledHeight = height;
            // Fit to height when height is constrained and the image is narrower than the offer:
            // 400x300 offered with a 200x200 image gives ratio 1.5 and 300x300. Otherwise fit to
            // width: a 200x100 image in width 400 gives 400x200.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
                    && ((double)intrinsicWidth / (double)intrinsicHeight) < ((double)width / (double)height)) {
                double ratio = (float) height / (float)intrinsicHeight;
                scaledWidth = (int)Math.round((double)intrinsicWidth * ratio);
            } else {
                double ratio = (float) width / (float)intrinsicWidth;
                scaledHeight = (int)Math.round((double)intrinsicHeight * ratio);
            }

            // Explicitly set the measured dimensions for this view.
            setMeasuredDimension(scaledWidth, scaledHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
