// Stand-in for the PDF SDK's PageRegionRenderRequest, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.util.List;

public class PageRegionRenderRequest {
    public int pageIndex;
    public InternalDocument document;
    public android.graphics.Bitmap bitmap;
    public int bitmapWidth;
    public int bitmapHeight;
    public int offsetX;
    public int offsetY;
    public int scaledPageWidth;
    public int scaledPageHeight;
    public int backgroundColor;
    public List<com.pspdfkit.ui.drawable.PdfDrawable> drawables;
    public int priority;
}
