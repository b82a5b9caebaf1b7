// Stand-in for the PDF SDK's SearchResultHighlighter, which is not served: only the members the tree calls.
package com.pspdfkit.ui.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import java.util.ArrayList;
import java.util.List;

/** Draws the rectangles of search results over the pages; the selected one stands out. */
public class SearchResultHighlighter extends PdfDrawableProvider {

    private static final int RESULT_COLOR = Color.argb(0x60, 0xFF, 0xEB, 0x3B);
    private static final int SELECTED_COLOR = Color.argb(0x90, 0xFF, 0x98, 0x00);

    @NonNull private final List<SearchResult> searchResults = new ArrayList<>();
    @Nullable private SearchResult selectedSearchResult;

    /**
     * The context is ignored and the colours above are fixed. The SDK's highlighter reads its
     * highlight colours and border from the theme of this context.
     */
    public SearchResultHighlighter(@NonNull Context context) {
    }

    public void addSearchResults(@NonNull List<SearchResult> results) {
        searchResults.addAll(results);
        notifyDrawablesChanged();
    }

    public void clearSearchResults() {
        searchResults.clear();
        selectedSearchResult = null;
        notifyDrawablesChanged();
    }

    public void setSelectedSearchResult(@Nullable SearchResult searchResult) {
        selectedSearchResult = searchResult;
        notifyDrawablesChanged();
    }

    @NonNull
    @Override
    public List<? extends PdfDrawable> getDrawablesForPage(@NonNull Context context, @NonNull PdfDocument document, int pageIndex) {
        List<HighlightDrawable> drawables = new ArrayList<>();
        for (SearchResult result : searchResults) {
            if (result.pageIndex == pageIndex) {
                drawables.add(new HighlightDrawable(result.textBlock.pageRects, result == selectedSearchResult ? SELECTED_COLOR : RESULT_COLOR));
            }
        }
        return drawables;
    }

    /** Fills the rectangles of one result. */
    private static final class HighlightDrawable extends PdfDrawable {
        @NonNull private final List<RectF> pageRects;
        @NonNull private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        @NonNull private final RectF viewRect = new RectF();

        HighlightDrawable(@NonNull List<RectF> pageRects, int color) {
            this.pageRects = new ArrayList<>(pageRects);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            for (RectF rect : pageRects) {
                getPDFToViewTransformation().mapRect(viewRect, rect);
                canvas.drawRect(viewRect, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
