/*
 * Wraps one native page of a native document, looked up by index when the handle is built, and
 * answers box and text queries on it. Box queries convert the public PdfBox to its native form.
 * Text queries go through the page's text parser, either for one character range or for the ranges
 * of a list of text blocks.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.datastructures.Range;
import com.pspdfkit.datastructures.TextBlock;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeDocument;
import com.pspdfkit.framework.jni.NativePage;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class for accessing {@link NativePage} objects.
 */
public final class NativePageHandle {

    @NonNull
    NativePage page;

    private final NativeDocument document;
    private final int pageIndex;
    final int pageFlags;

    String label = null;

    NativePageHandle(NativeDocument document, @IntRange(from = 0) int pageIndex, int pageFlags) {
        this.document = document;
        this.pageIndex = pageIndex;
        this.pageFlags = pageFlags;
        (new Object[1])[0] = this.pageIndex;

        // The page is looked up once here and reused by every query below.
        page = document.getPage(this.pageIndex);
    }

    @Nullable
    public final RectF getBoxRect(@NonNull PdfBox box) {
        return page.getBox(NativeConverters.pdfBoxToNativePdfBox(box));
    }

    @NonNull
    public final String getTextForRange(int start, int end) {
        return page.getTextParser().textForRange(start, end);
    }

    @NonNull
    public final String getTextForBlocks(@NonNull List<TextBlock> blocks) {
        // Block ranges are passed to the parser in list order, so the text comes back in that
        // order.
        ArrayList<Range> ranges = new ArrayList<>(blocks.size());

        for (TextBlock block : blocks) {
            ranges.add(block.range);
        }

        return page.getTextParser().getTextForRanges(ranges);
    }
}
