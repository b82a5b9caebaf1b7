package com.prirero.android.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that shows how far an operation got (0 to max), as opposed to the
 * endless progress wheels. Its colours are set by Themer.themeMaterialProgressBar.
 */
public class MaterialProgressBarDeterminate extends ProgressBar {

    public MaterialProgressBarDeterminate(Context context) {
        this(context, null);
    }

    public MaterialProgressBarDeterminate(Context context, AttributeSet attrs) {
        // The horizontal style draws a bar with progress; without it the bar would be a spinner.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public MaterialProgressBarDeterminate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Forced off so progress values are drawn even if the style made the bar indeterminate.
        setIndeterminate(false);
    }

    /**
     * Tints the bar's progress; a null colour keeps the current one.
     */
    public void setProgressColor(Integer color) {
        if (color == null) {
            return;
        }
        setProgressTintList(ColorStateList.valueOf(color));
    }
}
