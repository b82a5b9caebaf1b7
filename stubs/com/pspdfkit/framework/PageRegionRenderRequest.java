// Stand-in for the PDF SDK's PageRegionRenderRequest, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class PageRegionRenderRequest {
    public Object pageIndex;
    public Object document;
    public Object bitmap;
    public Object bitmapWidth;
    public Object bitmapHeight;
    public Object offsetX;
    public Object offsetY;
    public Object scaledPageWidth;
    public Object scaledPageHeight;
    public Object backgroundColor;
    public Object drawables;
    public Object priority;
}
