// Stand-in for the PDF SDK's SimpleSearchResultListener, which is not served: only the members the tree calls.
package com.pspdfkit.ui.search;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.search.SearchResult;

import java.util.List;

/** Search view listener whose callbacks do nothing; override the ones needed. */
public class SimpleSearchResultListener {

    public void onMoreSearchResults(@NonNull List<SearchResult> results) {
    }

    public void onSearchCleared() {
    }

    public void onSearchResultSelected(@Nullable SearchResult result) {
    }
}
