// Stand-in for the PDF SDK's OutlineElement, which is not served: only the members the tree calls.
package com.pspdfkit.document;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** One entry of a document outline (table of contents). */
public class OutlineElement {
    @NonNull private final String title;
    private final int pageIndex;
    @NonNull private final List<OutlineElement> children;

    public OutlineElement(@NonNull String title, int pageIndex, @NonNull List<OutlineElement> children) {
        this.title = title;
        this.pageIndex = pageIndex;
        this.children = new ArrayList<>(children);
    }

    @NonNull public String getTitle() { return title; }

    public int getPageIndex() { return pageIndex; }

    @NonNull public List<OutlineElement> getChildren() { return new ArrayList<>(children); }
}
