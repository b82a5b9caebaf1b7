// Stand-in for the PDF SDK's PageRegionRenderRequest, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

/** A request to render a region of a page scaled to a page size, at an offset. */
public class PageRegionRenderRequest extends PageRenderRequest {
    public int offsetX;
    public int offsetY;
    public int scaledPageWidth;
    public int scaledPageHeight;

    protected PageRegionRenderRequest(@NonNull PageRenderRequest.Builder<?> builder, int offsetX, int offsetY, int scaledPageWidth, int scaledPageHeight) {
        super(builder);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scaledPageWidth = scaledPageWidth;
        this.scaledPageHeight = scaledPageHeight;
    }
}
