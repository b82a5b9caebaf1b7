/*
 * Shows a plain colored rectangle inside a page layout. Its position comes from layout params
 * built from the rect passed to setHighlightRect.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import com.pspdfkit.framework.views.page.PageLayout;

/**
 * View that highlights a rectangle with a solid background color.
 */
@SuppressLint("ViewConstructor")
public final class HighlightView extends View {

    @NonNull RectF highlightRect = new RectF();

    public HighlightView(@NonNull Context context, @ColorInt int color) {
        super(context);

        setBackgroundColor(color);
    }

    public void setHighlightRect(@NonNull RectF rect) {
        // Skipping an equal rect avoids a needless relayout.
        if (highlightRect.equals(rect)) return;

        // The caller's RectF object is kept as is, not a copy of it.
        highlightRect = rect;

        // Setting new layout params makes the page layout place the view at the new rect.
        final PageLayout.PageLayoutParams params = new PageLayout.PageLayoutParams(highlightRect, PageLayout.PageLayoutParams.ScreenUpdateMode.UPDATE_SCREEN_RECT);
        setLayoutParams(params);
    }
}
