// Stand-in for the PDF SDK's SearchResult, which is not served: only the members the tree calls.
package com.pspdfkit.document.search;

import androidx.annotation.NonNull;

import com.pspdfkit.datastructures.TextBlock;

/** One match of a text search: the page and the matched text with its rectangles. */
public class SearchResult {
    public final int pageIndex;
    @NonNull public final TextBlock textBlock;

    public SearchResult(int pageIndex, @NonNull TextBlock textBlock) {
        this.pageIndex = pageIndex;
        this.textBlock = textBlock;
    }
}
