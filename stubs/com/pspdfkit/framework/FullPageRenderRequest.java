// Stand-in for the PDF SDK's FullPageRenderRequest, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import java.util.List;

public class FullPageRenderRequest {
    public int pageIndex;
    public InternalDocument document;
    public android.graphics.Bitmap bitmap;
    public int bitmapWidth;
    public int bitmapHeight;
    public boolean useRenderCache;
    public int backgroundColor;
    public List<com.pspdfkit.ui.drawable.PdfDrawable> drawables;
    public int priority;

    public static class Builder {
    }
}
