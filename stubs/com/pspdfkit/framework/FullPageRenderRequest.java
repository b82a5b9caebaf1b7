// Stand-in for the PDF SDK's FullPageRenderRequest, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class FullPageRenderRequest {
    public Object pageIndex;
    public Object document;
    public Object bitmap;
    public Object bitmapWidth;
    public Object bitmapHeight;
    public boolean useRenderCache;
    public Object backgroundColor;
    public Object drawables;
    public Object priority;

    public static class Builder {
    }
}
