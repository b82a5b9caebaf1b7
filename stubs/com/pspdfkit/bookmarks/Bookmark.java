// Stand-in for the PDF SDK's Bookmark, which is not served: only the members the tree calls.
package com.pspdfkit.bookmarks;

public class Bookmark {
    public String getUuid() { return null; }
    public String getName() { return null; }
    public Integer getPageIndex() { return null; }
}
