// Stand-in for the PDF SDK's Bookmark, which is not served: only the members the tree calls.
package com.pspdfkit.bookmarks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

/** A bookmark of a page, with an optional name. */
public class Bookmark {
    @NonNull private final String uuid;
    @Nullable private final String name;
    @Nullable private final Integer pageIndex;

    public Bookmark(@Nullable String name, @Nullable Integer pageIndex) {
        this.uuid = UUID.randomUUID().toString();
        this.name = name;
        this.pageIndex = pageIndex;
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public Integer getPageIndex() {
        return pageIndex;
    }
}
