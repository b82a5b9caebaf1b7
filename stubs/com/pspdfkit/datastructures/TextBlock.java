// Stand-in for the PDF SDK's TextBlock, which is not served: only the members the tree calls.
package com.pspdfkit.datastructures;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.List;

/** A run of text on one page with the rectangles it covers. */
public final class TextBlock {
    public final int pageIndex;
    @NonNull public final Range range;
    @NonNull public final String text;
    @NonNull public final List<RectF> pageRects;

    public TextBlock(int pageIndex, @NonNull Range range, @NonNull String text, @NonNull List<RectF> pageRects) {
        this.pageIndex = pageIndex;
        this.range = range;
        this.text = text;
        this.pageRects = pageRects;
    }
}
