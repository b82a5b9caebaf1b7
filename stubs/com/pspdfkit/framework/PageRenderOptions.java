// Stand-in for the PDF SDK's PageRenderOptions, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

/** Render options of one page, kept with the page layout. */
public class PageRenderOptions extends BaseRenderOptions {
    public PageRenderOptions(@NonNull InternalDocument document, int pageIndex) {
        super(document, pageIndex);
    }
}
